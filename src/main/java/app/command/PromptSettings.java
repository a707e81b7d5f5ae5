/*
 * An immutable set of dialog texts and button switches, fixed at construction.
 */
package app.command;

/**
 * The "prompt" part of the settings: the texts of the dialog that asks whether to send a crash
 * report, and which of its buttons show.
 */
public final class PromptSettings {
    public final String title;
    public final String message;
    public final String sendButtonTitle;
    public final boolean showCancelButton;
    public final String cancelButtonTitle;
    public final boolean showAlwaysSendButton;
    public final String alwaysSendButtonTitle;

    /**
     * Each show flag is independent of its title. A title is kept even when its button is hidden,
     * and nothing checks that a shown button has a title.
     */
    public PromptSettings(String title, String message, String sendButtonTitle, boolean showCancelButton, String cancelButtonTitle, boolean showAlwaysSendButton, String alwaysSendButtonTitle) {
        this.title = title;
        this.message = message;
        this.sendButtonTitle = sendButtonTitle;
        this.showCancelButton = showCancelButton;
        this.cancelButtonTitle = cancelButtonTitle;
        this.showAlwaysSendButton = showAlwaysSendButton;
        this.alwaysSendButtonTitle = alwaysSendButtonTitle;
    }
}
