/*
 * Maps ids 1 to 12 onto two parallel tables, code text and built-in message, and works out from
 * each code the number sent as an accessory event. The other methods are small helpers for string
 * building, numbering enum values from 1 and sorting out where the install came from.
 */
package app.usen.codes;

import app.text.TextHelper;

/**
 * The app's message codes. Each code has an id (1 to 12); group 12 is the table of built-in
 * messages shown in dialogs and notifications, group 18 the table of codes a connected accessory
 * is told about as events. The event number of a code is the number in its text (AE0006 is 6),
 * with 100 added for the information codes (AI0002 is 102).
 */
public final class StatusCodes {

    /**
     * CODES and MESSAGES are parallel: index id - 1 gives one code and its message in both. They
     * must keep the same length and order.
     */
    private static final String[] CODES = {
        "AE0001", "AE0002", "AE0003", "AE0004", "AE0005", "AE0006", "AE0007", "AE0008",
        "AI0002", "AI0003", "AI0004", "AI0005"
    };

    private static final String[] MESSAGES = {
        "IDを入力してください",
        "パスワードを入力してください",
        "ログインできませんでした",
        "通信エラーが発生しました。しばらくしてから再度お試しください",
        "連続再生時間の上限に達したため再生を停止しました",
        "エラーが発生しました",
        "日本国外ではご利用いただけません",
        "オフタイマーにより再生を停止しました",
        "購入を確認しました",
        "購入情報を登録しました",
        "仮アカウントでご利用中です",
        "Bluetoothの権限を許可してください"
    };

    private StatusCodes() {
    }

    // Ids of the codes in a group (12: messages, 18: accessory events); an unknown group has none.
    public static int[] values(int group) {
        // Both known groups hold every id from 1 to CODES.length. Any other group gets an empty
        // array, never null.
        if (group != 12 && group != 18) {
            return new int[0];
        }
        int[] ids = new int[CODES.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
        }
        return ids;
    }

    // Code text of an id, or null for an unknown id.
    public static String codeOf(int id) {
        // Ids count from 1, so id 1 reads CODES[0]. Id 0, negative ids and ids past the end give
        // null.
        return id >= 1 && id <= CODES.length ? CODES[id - 1] : null;
    }

    // Built-in message of an id, or null for an unknown id.
    public static String messageOf(int id) {
        return id >= 1 && id <= MESSAGES.length ? MESSAGES[id - 1] : null;
    }

    // Event number sent to the accessory for an id; 0 for an unknown id.
    public static int numberOf(int id) {
        String code = codeOf(id);
        if (code == null) {
            return 0;
        }
        // The two letters are cut off and the digits parsed. Id 8 (AE0008) gives 8, and id 9
        // (AI0002) gives 2, which becomes 102 below.
        int number = Integer.parseInt(code.substring(2));
        return code.startsWith("AI") ? 100 + number : number;
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        return TextHelper.appendAndBuild(builder, first, second);
    }

    public static String appendInt(int value, String prefix) {
        // The prefix comes first: appendInt(5, "id") gives "id5".
        return prefix + value;
    }

    // Enum values are kept as numbers from 1: true when value is the constant expected.
    public static boolean hasFlag(int expected, int value) {
        return expected == value;
    }

    // Position of an enum value counted from 0.
    public static int ordinal(int value) {
        // Value 1 gives 0, the same step between id and index that codeOf uses.
        return value - 1;
    }

    // How the app was installed, from the installer's package name: 3 test distribution, 4 store,
    // 1 developer (no installer).
    public static int classifyPackage(String installerPackage) {
        // The installer is compared from the constant's side, so a null installer compares false
        // instead of throwing. Only after that does any other non-null installer count as the
        // store.
        if ("io.crash.air".equals(installerPackage)) {
            return 3;
        }
        return installerPackage != null ? 4 : 1;
    }

    // Number sent for an installation source.
    public static int toSegment(int source) {
        // A source is sent unchanged, so source 4 is sent as 4.
        return source;
    }
}
