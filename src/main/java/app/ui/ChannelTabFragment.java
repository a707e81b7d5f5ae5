/*
 * Runs the channel tab's screens: the top list, search word entry, genre and category lists, scene
 * lists and a shared result list. All are views inflated once and switched by visibility.
 * screenStack records the screen on top: each show method hides one view, shows another and pushes
 * a state, while handleClick pops one and picks the view to reveal from the state below. Queries
 * go out through the ChannelManager reached from dataStore. Answers come back through the
 * UiCallback methods, which first close the progress dialog the query opened. resetChannelTop
 * rebuilds the top list and cuts the stack back to one entry.
 */
package app.ui;

import android.content.SearchRecentSuggestionsProvider;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.channel.Channel;
import app.channel.MenuItem;
import app.channel.MenuStore;
import app.channel.SceneCategory;
import app.channel.SceneItem;
import app.channel.ui.ChannelDragHandler;
import app.channel.ui.ChannelSceneAdapter;
import app.channel.ui.ClickDispatcher;
import app.channel.ui.ItemLongClickHandler;
import app.channel.ui.TopChannelAdapter;
import app.channel.ui.WebPageClient;
import app.bluetooth.ChannelManager;
import androidx.core.view.ViewCompat;
import accessibility.AccessibilityDelegate;
import androidx.core.content.res.ResourcesCompat;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.ChannelGenreView;
import com.galreno.smart.sumahodeusen.view.ChannelSceneCategoryView;
import com.galreno.smart.sumahodeusen.view.ChannelSceneView;
import com.galreno.smart.sumahodeusen.view.ChannelTopView;
import com.galreno.smart.sumahodeusen.view.SearchChannelResultView;
import com.galreno.smart.sumahodeusen.view.SearchChannelWordView;
import com.galreno.smart.sumahodeusen.view.SortableListView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelTabFragment extends ContentFragment implements UiCallback, View.OnClickListener,
    View.OnTouchListener {
  /**
   * Bundle key under which newInstance stores the fragment type, always 0 there.
   */
  private static final String ARG_CHANNEL_FRAGMENT_TYPE = "arg_channel_fragment_type";

  /**
   * States pushed on screenStack. They are compared in the switch statements of
   * getScreenNameResId, handleClick and setUserVisibleHint, so a new state must be added to each
   * of them. Otherwise it falls to their default branches and gets no title, no back step and no
   * header button.
   */
  private static final int SCREEN_STATE_TOP_CHANNEL_LIST = 0;
  private static final int SCREEN_STATE_TOP_SEARCH_WORD = 10;
  private static final int SCREEN_STATE_GENRE_LIST = 20;
  private static final int SCREEN_STATE_CHANNEL_LIST_FOR_CATEGORY = 30;
  private static final int SCREEN_STATE_SCENE_LIST = 40;
  private static final int SCREEN_STATE_SUB_SCENE_LIST = 41;
  private static final int SCREEN_STATE_CHANNEL_LIST_FOR_SCENE = 50;
  private static final int SCREEN_STATE_SEARCH_RESULT = 90;

  /**
   * Set in onCreate from the app-wide core. Its localStorage.owner is cast to ChannelManager
   * whenever a query is sent.
   */
  public PlaybackManager dataStore;

  /**
   * Navigation stack of SCREEN_STATE_* values. The last entry is the current screen and the first
   * is always SCREEN_STATE_TOP_CHANNEL_LIST. Every screen change pushes a state and back
   * navigation pops one, so the visible views and this list must change together.
   */
  public final ArrayList screenStack = new ArrayList();

  /**
   * The screen views below are bound in onCreateView and are null before it. resetChannelTop
   * accepts null overlay views but needs topView, so it must run after onCreateView.
   */
  public ChannelTopView topView;

  public ChannelGenreView genreView;

  public ChannelSceneCategoryView sceneCategoryView;

  public ChannelSceneView sceneView;

  public SearchChannelResultView searchResultView;

  public SearchChannelWordView searchWordView;

  public Toolbar toolbar;

  public TextView titleView;

  public TextView headerButton;

  public String titleText, titleDescription;

  /**
   * The selection that title lookup reads. selectItem and showChannelLists set group and category
   * together and clear both scene fields. Leaving a scene list through handleClick clears the
   * scene fields.
   */
  public MenuItem selectedGroup, selectedCategory;

  public SceneCategory selectedScene;

  public MenuItem selectedSubScene;

  /**
   * True while a drag sort runs: onDialogResult sets it from startDrag, and onEditEnd clears it.
   */
  public boolean sortMode;

  /**
   * One listener per list, each built with this fragment and a different int from 0 to 5. This
   * class attaches three of them: the top list's in resetChannelTop, the scene list's in
   * showSearchResults and the result list's in onCreateView.
   */
  public final ItemClickListener topItemListener = new ItemClickListener(this, 0);

  public final ItemClickListener genreItemListener = new ItemClickListener(this, 1);

  public final ItemClickListener categoryItemListener = new ItemClickListener(this, 2);

  public final ItemClickListener sceneCategoryItemListener = new ItemClickListener(this, 3);

  public final ItemClickListener sceneItemListener = new ItemClickListener(this, 4);

  public final ItemClickListener resultItemListener = new ItemClickListener(this, 5);

  public ChannelTabFragment() {
    super();
    // Seeds the stack so peekScreenState has a state before any view is shown.
    screenStack.add(SCREEN_STATE_TOP_CHANNEL_LIST);
  }

  /**
   * Use this instead of the constructor so the arguments bundle is attached; setArguments has to
   * happen before the fragment is added.
   */
  public static ChannelTabFragment newInstance() {
    ChannelTabFragment instance = new ChannelTabFragment();
    Bundle arguments = new Bundle();
    arguments.putInt(ARG_CHANNEL_FRAGMENT_TYPE, 0);
    instance.setArguments(arguments);
    return instance;
  }

  public final ChannelListAdapter createAdapterWithFooter(List channels) {
    FragmentActivity activity = getActivity();
    // Copied, so the footer is never added to the caller's list. The adapter gets channels.size()
    // + 1 rows, e.g. 20 channels give 21.
    ArrayList items = new ArrayList(channels);
    // フッター表示用
    Channel footer = new Channel();
    // The footer row is recognised by this code. Its visible flag is false, as it is for the
    // no-channel placeholder in showGenreList.
    footer.code = "CHANNEL_LIST_ITEM_FOOTER";
    footer.visible = false;

    items.add(footer);

    // The adapter is built on the app-wide core. In showChannelLists the same adapter also becomes
    // the list's scroll listener.
    return new ChannelListAdapter(activity, items, UsenApplication.core, true, "3");
  }

  @Override
  public final int getScreenNameResId() {
    int mode = peekScreenState();
    int resId = R.string.channel_list_title;
    switch (mode) {
      // The search word screen keeps the generic channel list title.
      case SCREEN_STATE_TOP_SEARCH_WORD:
        break;
      case SCREEN_STATE_TOP_CHANNEL_LIST:
        // Group code "00" keeps the generic title. Any other code looks up a string named from it,
        // e.g. "05" gives "screen_name_category_05". getIdentifier returns 0 when no such string
        // exists.
        if (selectedCategory != null && !selectedCategory.groupCode.equals("00")) {
          resId = getResources().getIdentifier("screen_name_category_"
              + selectedCategory.groupCode, "string", getActivity().getPackageName());
        }
        break;
      case SCREEN_STATE_GENRE_LIST:
        resId = getGenreTitleResId();
        break;
      case SCREEN_STATE_CHANNEL_LIST_FOR_CATEGORY:
        resId = getCategoryTitleResId();
        break;
      case SCREEN_STATE_SCENE_LIST:
        resId = getSceneTitleResId();
        break;
      case SCREEN_STATE_SUB_SCENE_LIST:
        // On a sub scene list, the sub scene title is used once a sub scene is chosen; otherwise
        // the scene title is used.
        if (selectedSubScene != null) {
          resId = getSubSceneTitleResId();
        } else {
          resId = getSceneTitleResId();
        }
        break;
      case SCREEN_STATE_CHANNEL_LIST_FOR_SCENE:
        resId = R.string.screen_name_scene_result;
        break;
      // Precedence on a result list: genre first, then category, then scene or sub scene,
      // otherwise the search word title.
      case SCREEN_STATE_SEARCH_RESULT:
        if (selectedGroup != null) {
          resId = getGenreTitleResId();
        } else if (selectedCategory != null) {
          resId = getCategoryTitleResId();
        } else if (selectedScene != null) {
          // A sub scene counts only together with its scene. A sub scene set without a scene falls
          // through to the search word title.
          if (selectedSubScene != null) {
            resId = getSubSceneTitleResId();
          } else {
            resId = getSceneTitleResId();
          }
        } else {
          resId = R.string.screen_name_search_word;
        }
        break;
      default:
        break;
    }
    return resId;
  }

  public final int getGenreTitleResId() {
    int resId = R.string.channel_list_name;
    // The resource name must match "screen_name_cnannel_genre_" plus the code exactly. Code "00"
    // keeps channel_list_name.
    if (selectedGroup != null && !selectedGroup.groupCode.equals("00")) {
      resId = getResources().getIdentifier("screen_name_cnannel_genre_" + selectedGroup.groupCode,
          "string", getActivity().getPackageName());
    }
    return resId;
  }

  public final int getCategoryTitleResId() {
    // Same lookup as the top-list case of getScreenNameResId, but with no category or with code 00
    // the fallback is screen_name_genre_result. A code with no matching string gives 0.
    int resId = R.string.screen_name_genre_result;
    if (selectedCategory != null && !selectedCategory.groupCode.equals("00")) {
      resId = getResources().getIdentifier("screen_name_category_" + selectedCategory.groupCode,
          "string", getActivity().getPackageName());
    }
    return resId;
  }

  public final int getSceneTitleResId() {
    // There is no 00 exception here: every selected scene is looked up. E.g. scene 12 gives
    // screen_name_scene_12, and a missing string gives 0.
    int resId = R.string.screen_name_scene_list;
    if (selectedScene != null) {
      resId = getResources().getIdentifier("screen_name_scene_" + selectedScene.groupCode,
          "string", getActivity().getPackageName());
    }
    return resId;
  }

  public final int getSubSceneTitleResId() {
    int resId = R.string.screen_name_scene_list;
    if (selectedSubScene != null) {
      // Needs selectedScene to be set whenever selectedSubScene is. E.g. scene "12" with sub scene
      // "3" gives "screen_name_scene_12_3".
      resId = getResources().getIdentifier("screen_name_scene_" + selectedScene.groupCode + "_"
          + selectedSubScene.groupCode, "string", getActivity().getPackageName());
    }
    return resId;
  }

  public final void dismissProgressDialog() {
    // The dialog is found by the tag that searchByWord and selectItem pass to showMessage, so only
    // that progress dialog is closed and other dialogs stay up.
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    Fragment fragment = fragmentManager
        .findFragmentByTag("DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_PROGRESS");
    // Does nothing when no progress dialog is showing, e.g. when it was already dismissed.
    if (!(fragment instanceof AlertDialogFragment)) {
      return;
    }
    AlertDialogFragment progressDialog = (AlertDialogFragment) fragment;
    progressDialog.dismiss();
  }

  public final int peekScreenState() {
    // Throws IndexOutOfBoundsException on an empty stack. The constructor and resetChannelTop each
    // leave exactly one entry, and callers rely on that.
    return (Integer) screenStack.get(screenStack.size() - 1);
  }

  // Only resolves the screen name; nothing is displayed with it.
  public final void setTitleRes(int resId) {
    UsenApplication application = (UsenApplication) getActivity().getApplication();
    // getString throws Resources.NotFoundException for an id that names no string, including 0
    // from a getIdentifier lookup that found nothing.
    getString(resId);
  }

  @Override
  public final void closeSearchWord() {
    // Restores only the top list. Title and navigation icon are left alone, because opening the
    // word screen in onTouch did not change them.
    topView.setVisibility(View.VISIBLE);
    searchWordView.setVisibility(View.GONE);
    setToolbarButtonVisibility(View.GONE);
    // The same pop as in searchByWord; it pairs with the push in onTouch.
    screenStack.remove(screenStack.size() - 1);
  }

  @Override
  public final void setLoading(boolean loading) {
    // Any loading change rebuilds the top screen and resets navigation, whatever the flag.
    resetChannelTop();
  }

  /**
   * Both edit hooks forward to the activity, which must implement ActionListener, or the cast
   * throws ClassCastException.
   */
  @Override
  public void onEditStart() {
    ((ActionListener) getActivity()).onEditStart();
  }

  @Override
  public void onEditEnd() {
    // Cleared before the activity is told, so the fragment is already out of sort mode when the
    // activity reacts.
    sortMode = false;
    ((ActionListener) getActivity()).onEditEnd();
  }

  @Override
  public final void showMessage(int dialogId, String tag) {
    // The tag is what later lookups use; dismissProgressDialog finds the progress dialog by it.
    // Container id 0 adds the dialog without placing it in a view. commitAllowingStateLoss lets
    // this run after the state was saved, at the cost that the dialog is then not restored.
    Bundle args = new Bundle();
    args.putInt("extra_dialog_id", dialogId);
    AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(args);
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(0, dialogFragment, tag);
    transaction.commitAllowingStateLoss();
  }

  @Override
  public final void saveMenu(String menuType, ArrayList menuItems) {
    // menuStore supplies only the context that opens the file; the cached lists are static fields
    // of MenuStore.
    MenuStore menuStore = UsenApplication.core.playlistState;
    JSONArray array = new JSONArray();
    PrintWriter writer = null;
    FileOutputStream stream = null;
    try {
      for (MenuItem item : (ArrayList<MenuItem>) menuItems) {
        // Each item becomes one object with the seven keys below, kept in list order; e.g. three
        // items give an array of three objects.
        JSONObject object = new JSONObject();
        object.put("group", item.group);
        object.put("menu_no", item.menuNo);
        object.put("name", item.name);
        object.put("type", item.type);
        object.put("group_code", item.groupCode);
        object.put("description", item.description);
        object.put("order", item.order);
        array.put(object);
      }
      // The file name uses the lowercased type, e.g. "A" writes menu_a.json. Context.MODE_PRIVATE
      // replaces any existing file.
      stream = menuStore.context.openFileOutput("menu_" + menuType.toLowerCase() + ".json", Context.MODE_PRIVATE);
      writer = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));
      // print only fills the writer's buffer. The text reaches the file when close, in the finally
      // block, flushes it.
      writer.print(array.toString());
      // The cached list is replaced only after the JSON has been printed. A JSON error happens
      // before the file is opened, so it leaves both file and cache unchanged. A failed open
      // leaves the cache unchanged. PrintWriter reports write errors only through checkError, so
      // they do not stop this update. Types other than A to D are written to a file but not
      // cached.
      if ("A".equals(menuType)) {
        // The caller's list itself becomes the cache, not a copy, so later changes to that list
        // show in the cache.
        MenuStore.favoriteItems = menuItems;
      } else if ("B".equals(menuType)) {
        MenuStore.recentItems = menuItems;
      } else if ("C".equals(menuType)) {
        MenuStore.pinnedItems = menuItems;
      } else if ("D".equals(menuType)) {
        MenuStore.historyItems = menuItems;
      }
    } catch (JSONException | FileNotFoundException | UnsupportedEncodingException e) {
      // the cached menu list is left unchanged
    } finally {
      // Closing the writer also closes the stream it wraps.
      if (writer != null) {
        writer.close();
      }
    }
  }

  @Override
  public final void searchByWord(String word) {
    // The tag must match the one dismissProgressDialog looks up, so the dialog closes when results
    // arrive.
    showMessage(0, "DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_PROGRESS");

    // The word screen closes at once, before any result arrives. Unlike in selectItem, the
    // selection fields are left as they were, and the query carries only the word, with type 2.
    topView.setVisibility(View.VISIBLE);
    searchWordView.setVisibility(View.GONE);
    setToolbarButtonVisibility(View.GONE);
    // Pops the search word state pushed in onTouch before the request starts, so the stack again
    // ends at the top list.
    screenStack.remove(screenStack.size() - 1);

    ((ChannelManager) dataStore.localStorage.owner).dispatchQuery(null, null, null, word, 2);
  }

  @Override
  public final void selectItem(MenuItem group, MenuItem category) {
    showMessage(0, "DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_PROGRESS");
    // group and category are stored before the query is sent; showChannelLists stores the pair
    // again from its own arguments.
    selectedGroup = group;
    selectedCategory = category;
    // Scene selections are cleared so that title lookup uses the group or category.
    selectedScene = null;
    selectedSubScene = null;
    ((ChannelManager) dataStore.localStorage.owner).dispatchQuery(group, category, null, null, 0);
  }

  @Override
  public final void showGenreList(String genre, ArrayList channels) {
    dismissProgressDialog();
    // channels must be a modifiable list, since an empty one gets the placeholder added to it in
    // place.
    boolean isEmpty = channels.size() == 0;
    // The placeholder, unlike the footer, is added to the caller's list itself. An empty result
    // therefore shows two rows: placeholder and footer.
    if (isEmpty) {
      Channel noChannel = new Channel("CHANNEL_LIST_ITEM_NO_CHANNEL");
      noChannel.visible = false;
      channels.add(noChannel);
    }

    // フッター表示用
    ChannelListAdapter adapter = createAdapterWithFooter(channels);

    // The result view is bound with the genre string, and the same adapter is passed twice, as for
    // the other result lists.
    searchResultView.bindData(1, 0, genre, null, null, null, null, adapter,
        this, adapter, new WebPageClient(this, 1));
    searchResultView.setVisibility(View.VISIBLE);
    topView.setVisibility(View.GONE);
    screenStack.add(SCREEN_STATE_SEARCH_RESULT);

    // The title is the fixed genre result string, not the genre passed in.
    String title = getString(R.string.screen_name_cnannel_genre_result);
    // Title and content description are the same text on every result list.
    setTitle(title, title);
    setHeaderButton(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null),
        getString(R.string.content_description_back_title), this);
    // Runs after the push, so getScreenNameResId sees SCREEN_STATE_SEARCH_RESULT.
    setTitleRes(getScreenNameResId());
  }

  @Override
  public final void showChannelLists(MenuItem group, MenuItem category, ArrayList channels) {
    // The selection is recorded before the branch, so title lookup and later back steps refer to
    // the list being shown.
    selectedGroup = group;
    selectedCategory = category;
    selectedScene = null;
    selectedSubScene = null;
    dismissProgressDialog();

    // フッター表示用
    ChannelListAdapter adapter = createAdapterWithFooter(channels);

    int mode = peekScreenState();
    // Only these four states show the list. From any other state, e.g. the search word screen,
    // nothing is shown or pushed, yet the selection above has already been updated.
    switch (mode) {
      case SCREEN_STATE_TOP_CHANNEL_LIST:
        // アクションバーのタイトルはカテゴリ名
        searchResultView.bindData(2, 2, null, group, category, null,
            UsenApplication.core.buildSceneLabels(category),
            adapter, this, adapter, new WebPageClient(this, 1));
        searchResultView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.GONE);
        // Pushed over the top list, so back takes the top-list case of handleClick and hides
        // searchResultView again.
        screenStack.add(SCREEN_STATE_SEARCH_RESULT);

        String title4 = category.name;
        setTitle(title4, title4);
        setHeaderButton(ResourcesCompat.getDrawable(getResources(),
            R.drawable.icon_back, null), getString(R.string.content_description_back_title), this);
        break;
      case SCREEN_STATE_GENRE_LIST:
        // アクションバーのタイトルはジャンル名
        PlaybackManager core = UsenApplication.core;
        ArrayList genreLabels;
        // Labels are built only when a group is set. The title below still reads group.name, so
        // this case expects a non-null group.
        if (group == null) {
          genreLabels = null;
        } else {
          List categoryMenus = core.playlistState.sceneItems;
          // Counts are keyed by category code. Their values must be Strings, since they are cast
          // when appended.
          HashMap counts = core.localStorage.getCategoryCounts(group.groupCode);
          genreLabels = new ArrayList();
          for (MenuItem item : (List<MenuItem>) categoryMenus) {
            MenuItem label = new MenuItem();
            String code = label.groupCode = item.groupCode;
            label.group = item.group;
            label.name = item.name;
            if (counts.containsKey(code)) {
              // Example: an item named N with a count of 12 for its code becomes N, the first
              // escaped character, 12, then the second escaped character. Codes without a count
              // keep the bare name.
              label.name = label.name + "\uff08" + (String) counts.get(label.groupCode) + "\uff09";
            }
            genreLabels.add(label);
          }
        }
        searchResultView.bindData(2, 1, null, group, category, null, genreLabels,
            adapter, this, adapter, new WebPageClient(this, 1));
        searchResultView.setVisibility(View.VISIBLE);
        genreView.setVisibility(View.GONE);
        // Back from here takes the genre-list case of handleClick, which shows genreView again.
        screenStack.add(SCREEN_STATE_SEARCH_RESULT);

        String title = group.name;
        setTitle(title, title);
        setHeaderButton(ResourcesCompat.getDrawable(getResources(),
            R.drawable.icon_back, null), getString(R.string.content_description_back_title), this);

        break;
      case SCREEN_STATE_CHANNEL_LIST_FOR_CATEGORY:
        // アクションバーのタイトルはカテゴリ名
        searchResultView.bindData(2, 2, null, group, category, null,
            UsenApplication.core.buildSceneLabels(category),
            adapter, this, adapter, new WebPageClient(this, 1));
        searchResultView.setVisibility(View.VISIBLE);
        genreView.setVisibility(View.GONE);
        // Back from here takes the category case of handleClick and shows genreView again.
        screenStack.add(SCREEN_STATE_SEARCH_RESULT);

        String title2 = category.name;
        setTitle(title2, title2);
        setHeaderButton(ResourcesCompat.getDrawable(getResources(),
            R.drawable.icon_back, null), getString(R.string.content_description_back_title), this);
        break;
      // Already on a result list: only the adapter is swapped and no state is pushed, so one back
      // press still leaves the list.
      case SCREEN_STATE_SEARCH_RESULT:
        searchResultView.primaryInfo = group;
        searchResultView.secondaryInfo = category;
        searchResultView.adapter = adapter;
        searchResultView.listView.setAdapter(adapter);
        searchResultView.listView.setOnScrollListener(adapter);
        break;
    }
  }

  @Override
  public final void showList(String filter, ArrayList channels) {
    // Appends only while the result list is on screen. An empty page adds nothing.
    if (searchResultView.getVisibility() != View.VISIBLE) {
      return;
    }
    if (channels.size() == 0) {
      return;
    }
    // Appended pages go straight to the result view, without the footer copy that
    // createAdapterWithFooter makes.
    searchResultView.appendRecommendations(filter, channels);
  }

  @Override
  public final void showSearchResults(List results, SceneCategory sceneInfo) {
    dismissProgressDialog();

    {
      // sceneInfo must be non-null, since its name becomes the title below.
      sceneView.sceneInfo = sceneInfo;
      sceneView.listener = this;
      // Copied, then a header item (header) goes in at index 0 and a tail item (footer) at
      // the end. The list holds results.size() + 2 rows, e.g. 5 results give 7.
      sceneView.scenes = new ArrayList(results);
      {
        SceneItem initial = new SceneItem();
        initial.header = true;
        sceneView.scenes.add(0, initial);
      }
      {
        SceneItem tail = new SceneItem();
        tail.footer = true;
        sceneView.scenes.add(sceneView.scenes.size(), tail);
      }

      ChannelSceneAdapter adapter = new ChannelSceneAdapter(sceneView, sceneView.getContext(),
          sceneView.scenes);
      sceneView.listView.setAdapter(adapter);
      // Taps on scene rows go to sceneItemListener; the header and tail rows are part of the
      // adapter's data as well.
      sceneView.listView.setOnItemClickListener(sceneItemListener);
    }

    sceneView.setVisibility(View.VISIBLE);
    sceneCategoryView.setVisibility(View.GONE);
    // When the state below is SCENE_LIST, back runs that case of handleClick, which clears the
    // scene selection, shows sceneCategoryView and hides sceneView.
    screenStack.add(SCREEN_STATE_SUB_SCENE_LIST);

    String title = sceneInfo.name;
    setTitle(title, title);
    setHeaderButton(ResourcesCompat.getDrawable(getResources(),
        R.drawable.icon_back, null), getString(R.string.content_description_back_title), this);
  }

  @Override
  public final void showProgramList(SceneItem programInfo, ArrayList channels) {
    dismissProgressDialog();

    // フッター表示用
    ChannelListAdapter adapter = createAdapterWithFooter(channels);
    {
      searchResultView.bindData(3, 3, null, null, null, programInfo,
          null, adapter, this, adapter, new WebPageClient(this, 1));
    }
    searchResultView.setVisibility(View.VISIBLE);
    sceneView.setVisibility(View.GONE);
    // Pushed over the sub scene list. Going back through SCREEN_STATE_SUB_SCENE_LIST shows
    // sceneView again.
    screenStack.add(SCREEN_STATE_SEARCH_RESULT);

    // programInfo must be non-null; its name serves as both title and content description.
    String title = programInfo.name;
    setTitle(title, title);
    setHeaderButton(ResourcesCompat.getDrawable(getResources(),
        R.drawable.icon_back, null), getString(R.string.content_description_back_title), this);
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Builds the top list once the views exist.
    resetChannelTop();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be set before searchByWord or selectItem runs.
    dataStore = UsenApplication.core;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_app, container, false);
    {
      // トップ
      topView = (ChannelTopView) view.findViewById(R.id.topView);
    }
    {
      // 検索キーワード
      searchWordView = (SearchChannelWordView) view
          .findViewById(R.id.searchWordView);
      // setup runs here, again each time onTouch opens the word screen, and again after history is
      // cleared, each time with the activity's component name.
      searchWordView.setup(this, getActivity().getComponentName());
    }
    {
      // ジャンル
      genreView = (ChannelGenreView) view.findViewById(R.id.genreView);
    }
    {
      // シーンカテゴリ
      sceneCategoryView = (ChannelSceneCategoryView) view
          .findViewById(R.id.sceneCategoryView);
    }
    {
      // シーン
      sceneView = (ChannelSceneView) view.findViewById(R.id.sceneView);
    }
    {
      // 取得結果
      searchResultView = (SearchChannelResultView) view
          .findViewById(R.id.resultView);
      // Only the result list gets its item listener here. The top and scene lists get theirs each
      // time resetChannelTop or showSearchResults rebuilds them.
      searchResultView.setOnItemClickListener(resultItemListener);
    }
    {
      toolbar = (Toolbar) view.findViewById(R.id.toolbar);
      titleView = (TextView) toolbar.findViewById(R.id.titleView);
      // The top screen starts with no navigation icon.
      setHeaderButton(null, null, null);
      // toolbar and titleView are bound just above, so these calls take effect; headerButton is
      // bound only after them.
      setTitle(getString(R.string.screen_name_channnel_list),
          getString(R.string.content_description_channel_list));

      headerButton = (TextView) toolbar.findViewById(R.id.headerButton);
      // headerButton stays hidden until the search word screen opens.
      setToolbarButtonVisibility(View.GONE);
      headerButton.setOnClickListener(new ClickDispatcher(4, this));

      ViewCompat.setAccessibilityDelegate(toolbar, new AccessibilityDelegate(12));
    }
    return view;
  }

  @Override
  public final void onResume() {
    super.onResume();
    // A long-tap menu dialog still found under its tag is dismissed on every resume; getActivity
    // is checked first.
    if (getActivity() != null) {
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      Fragment fragment = fragmentManager
          .findFragmentByTag("DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_CHANNEL_GROUP_LONG_TAP_MENU");
      if (fragment instanceof AlertDialogFragment) {
        ((AlertDialogFragment) fragment).dismiss();
      }
    }
  }

  @Override
  public final boolean handleClick() {
    // Returns true when the back press was handled here. Returns false, leaving the press to the
    // caller, when only the top list remains or the pair of states matches no case. A long-tap
    // menu dialog is closed first and consumes the press on its own.
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    Fragment progressFragment = fragmentManager
        .findFragmentByTag("DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_CHANNEL_GROUP_LONG_TAP_MENU");
    if (progressFragment instanceof AlertDialogFragment) {
      ((AlertDialogFragment) progressFragment).dismiss();
      return true;
    }

    // The search word is cleared on every back press, before it is known whether any screen will
    // be popped.
    searchWordView.searchEditText.setText("");

    int stackSz = screenStack.size();
    int mode = peekScreenState();
    // In sort mode, back leaves the sort instead of popping a screen. These branches leave the
    // stack unchanged.
    if (sortMode) {
      // Other states in sort mode fall through to the normal pop below.
      switch (mode) {
        case SCREEN_STATE_TOP_CHANNEL_LIST:
          // leave the sort mode and restore the unsorted list
          topView.headerLayout.setFocusable(true);
          topView.headerLayout.setClickable(true);
          topView.pendingPosition = -1;
          TopChannelAdapter topAdapter = (TopChannelAdapter) topView.listView.getAdapter();
          topAdapter.clear();
          // groups gets a fresh copy of items. This drops the drag-reordered order and
          // brings back the footer row added in resetChannelTop.
          topAdapter.addAll(topView.groups = new ArrayList(topView.items));
          topAdapter.notifyDataSetChanged();
          topView.listView.invalidateViews();
          topView.listView.finishDrag();
          topView.onEditEnd();
          return true;
        case SCREEN_STATE_GENRE_LIST:
        case SCREEN_STATE_CHANNEL_LIST_FOR_CATEGORY:
          // For genre and category lists in sort mode, genreView.refresh is the whole back step.
          genreView.refresh();
          return true;
      }
    }

    // Only the top list is left, so nothing is popped.
    if (stackSz == 1) {
      return false;
    }

    int prevMode;
    if (screenStack.size() <= 1) {
      prevMode = 99;
    } else {
      prevMode = ((Integer) screenStack.get(screenStack
          .size() - 2)).intValue();
    }
    // Branches on the screen below the current one. Each case pops exactly the top entry and shows
    // the screen it uncovers.
    switch (prevMode) {
      // Example: stack [0, 20, 90] shows genreView, hides searchResultView and leaves [0, 20]. The
      // top state itself is not checked here.
      case SCREEN_STATE_GENRE_LIST:
        setTitleRes(R.string.channel_list_name);
        genreView.setVisibility(View.VISIBLE);

        searchResultView.setVisibility(View.GONE);
        screenStack.remove(stackSz - 1);

        String title2 = getString(R.string.content_description_genre_title);
        setTitle(title2, title2);
        return true;
      case SCREEN_STATE_CHANNEL_LIST_FOR_CATEGORY:
        setTitleRes(R.string.screen_name_genre_result);
        genreView.setVisibility(View.VISIBLE);

        searchResultView.setVisibility(View.GONE);
        screenStack.remove(stackSz - 1);

        String title = getString(R.string.content_description_category_title);
        setTitle(title, title);
        return true;
      case SCREEN_STATE_SCENE_LIST:
        setTitleRes(R.string.screen_name_scene_list);
        // Example: stack [0, 40, 41] clears the scene pair, shows sceneCategoryView and leaves [0,
        // 40].
        selectedScene = null;
        selectedSubScene = null;
        sceneCategoryView.setVisibility(View.VISIBLE);

        sceneView.setVisibility(View.GONE);
        screenStack.remove(stackSz - 1);

        String title5 = getString(R.string.content_description_scene_title);
        setTitle(title5, title5);
        return true;
      case SCREEN_STATE_SUB_SCENE_LIST:
        // Reads selectedScene.groupCode, so a scene must still be selected when leaving a list
        // that sits above a sub scene list.
        selectedSubScene = null;
        setTitleRes(getResources().getIdentifier("screen_name_scene_" + selectedScene.groupCode,
            "string", getActivity().getPackageName()));
        SceneCategory category = sceneView.getSceneCategoryInfo();
        sceneView.setVisibility(View.VISIBLE);

        searchResultView.setVisibility(View.GONE);
        screenStack.remove(stackSz - 1);

        // The visible title is the name of sceneView's category, while setTitleRes above used
        // selectedScene.
        String name = category.name;
        setTitle(name, name);
        return true;
      case SCREEN_STATE_TOP_CHANNEL_LIST:
        // Title and navigation icon are reset before the inner switch decides whether to pop. If
        // the top state matches none of its cases, they stay reset and false is returned. Example:
        // stack [0, 10] hides the word view and its toolbar button and leaves [0].
        setTitleRes(R.string.channel_list_title);
        topView.setVisibility(View.VISIBLE);

        String title4 = getString(R.string.screen_name_channnel_list);
        String contentDescription = getString(R.string.content_description_channel_list);
        setTitle(title4, contentDescription);
        setHeaderButton(null, null, null);

        // Going back to the top list: which view to hide depends on the screen that was on top. An
        // unlisted state leaves the stack unchanged and returns false.
        switch (mode) {
          case SCREEN_STATE_TOP_SEARCH_WORD:
            searchWordView.setVisibility(View.GONE);
            setToolbarButtonVisibility(View.GONE);
            screenStack.remove(stackSz - 1);
            return true;
          case SCREEN_STATE_GENRE_LIST:
            genreView.setVisibility(View.GONE);
            screenStack.remove(stackSz - 1);
            return true;
          case SCREEN_STATE_CHANNEL_LIST_FOR_CATEGORY:
            genreView.setVisibility(View.GONE);
            screenStack.remove(stackSz - 1);
            return true;
          case SCREEN_STATE_SCENE_LIST:
            sceneCategoryView.setVisibility(View.GONE);
            screenStack.remove(stackSz - 1);
            return true;
          case SCREEN_STATE_CHANNEL_LIST_FOR_SCENE:
          case SCREEN_STATE_SEARCH_RESULT:
            searchResultView.setVisibility(View.GONE);
            screenStack.remove(stackSz - 1);
            return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  @Override
  public final void setIcon(String iconName, String iconUrl, ImageView imageView) {
    if (iconName != null && iconUrl != null) {
      // Thumbnails load only when both iconName and iconUrl are given.
      UsenApplication.core.loadThumbnail(iconName, iconUrl, imageView);
    }
  }

  // The channel screens stay as the user left them when the page is shown again.
  @Override
  public final void refresh() {}

  // The player status changes nothing on the channel screens.
  @Override
  public final void onPlayerStatusChanged(int status) {}

  @Override
  public final void onDialogResult(int dialogId, int selection) {
    // Dialog 13 with selection 0 starts a drag sort on the current list, and dialog 16 with
    // selection 0 clears the search history. Other ids, selections and states do nothing.
    if (dialogId == 13) {
      if (selection == 0) {
        int mode = peekScreenState();
        switch (mode) {
          case SCREEN_STATE_GENRE_LIST:
          case SCREEN_STATE_CHANNEL_LIST_FOR_CATEGORY:
            SortableListView genreList = genreView.listView;
            // sortMode takes the value startDrag returns. While it is set, back exits sorting and
            // touches on the search box are ignored.
            sortMode = genreList.startDrag(genreList.getAdapter().getCount() - 2);
            break;
          case SCREEN_STATE_TOP_CHANNEL_LIST:
            SortableListView topList = topView.listView;
            // The top list ends with the footer row added in resetChannelTop, so getCount() - 2 is
            // the last real row, e.g. 10 rows give index 8.
            sortMode = topList.startDrag(topList.getAdapter().getCount() - 2);
            break;
        }
      }
    } else if (dialogId == 16) {
      if (selection == 0) {
        // The authority and DATABASE_MODE_QUERIES must match the suggestions provider the app
        // declares, or a different history is cleared from the one shown.
        SearchRecentSuggestions recent = new SearchRecentSuggestions(getActivity(),
            "com.galreno.smart.sumahodeusen.app.ChannelSearchRecentSuggestionsProvider",
            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
        // Clears the stored search queries, then setup rebuilds the word view from the now empty
        // history.
        recent.clearHistory();
        searchWordView.setup(this, getActivity().getComponentName());
      }
    }
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // No search screen opens while sorting. Touches on other views, and repeat touches while the
    // word view is open, are not consumed.
    if (sortMode) {
      return false;
    }
    if (view.getId() != R.id.searchBox) {
      return false;
    }
    if (searchWordView.getVisibility() == View.VISIBLE) {
      return false;
    }
    searchWordView.setup(this, getActivity().getComponentName());
    // The word view replaces the top list. Its back step is the top-list case of handleClick with
    // TOP_SEARCH_WORD on top.
    searchWordView.setVisibility(View.VISIBLE);
    topView.setVisibility(View.GONE);
    // Pushes the search word state. closeSearchWord, searchByWord or back pops it.
    screenStack.add(SCREEN_STATE_TOP_SEARCH_WORD);
    // The header button is shown only on the search word screen.
    setToolbarButtonVisibility(View.VISIBLE);
    // Returning true consumes the touch, so the search box's own touch handling does not run for
    // it.
    return true;
  }

  @Override
  public void setHeaderButton(Drawable drawable, String description, View.OnClickListener listener) {
    if (toolbar == null) {
      return;
    }
    // A null drawable removes the navigation icon; both top screens pass null.
    toolbar.setNavigationIcon(drawable);
    toolbar.setNavigationContentDescription(description);
    toolbar.setNavigationOnClickListener(listener);
  }

  @Override
  public void setTitle(String title, String description) {
    // setTitle, setHeaderButton and setToolbarButtonVisibility do nothing until onCreateView has
    // bound their views.
    if (titleView == null) {
      return;
    }
    // Kept so setUserVisibleHint can restore the title when the page becomes visible again.
    titleText = title;
    titleDescription = description;
    titleView.setText(title);
    titleView.setContentDescription(description);
  }

  @Override
  public void setToolbarButtonVisibility(int visibility) {
    if (headerButton == null) {
      return;
    }
    headerButton.setVisibility(visibility);
  }

  @Override
  public final void setUserVisibleHint(boolean isVisibleToUser) {
    // Only becoming visible reapplies anything; becoming hidden just records the hint.
    super.setUserVisibleHint(isVisibleToUser);

    if (!isVisibleToUser) {
      return;
    }
    // Reapplies the title and navigation for the current screen. The two top screens have no back
    // icon.
    setTitle(titleText, titleDescription);
    // This can run before onCreateView: the toolbar setters skip unbound views, and the
    // constructor has seeded the stack, so peekScreenState does not throw.
    int mode = peekScreenState();
    switch (mode) {
      case SCREEN_STATE_TOP_CHANNEL_LIST:
        // Only the search word screen shows the toolbar button. Every deeper screen shows the back
        // icon, whose clicks come to this fragment as its OnClickListener.
        setHeaderButton(null, null, null);
        setToolbarButtonVisibility(View.GONE);
        break;
      case SCREEN_STATE_TOP_SEARCH_WORD:
        setHeaderButton(null, null, null);
        setToolbarButtonVisibility(View.VISIBLE);
        break;
      case SCREEN_STATE_GENRE_LIST:
      case SCREEN_STATE_CHANNEL_LIST_FOR_CATEGORY:
      case SCREEN_STATE_CHANNEL_LIST_FOR_SCENE:
      case SCREEN_STATE_SEARCH_RESULT:
      case SCREEN_STATE_SCENE_LIST:
      case SCREEN_STATE_SUB_SCENE_LIST:
        setHeaderButton(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null),
            getString(R.string.content_description_back_title), this);
        setToolbarButtonVisibility(View.GONE);
        break;
    }
  }

  public final void resetChannelTop() {
    // Each overlay view is hidden only when it is bound and visible.
    if (searchWordView != null && searchWordView.getVisibility() == View.VISIBLE) {
      searchWordView.setVisibility(View.GONE);
      setToolbarButtonVisibility(View.GONE);
    }
    if (searchResultView != null && searchResultView.getVisibility() == View.VISIBLE) {
      searchResultView.setVisibility(View.GONE);
    }
    if (genreView != null && genreView.getVisibility() == View.VISIBLE) {
      genreView.setVisibility(View.GONE);
    }
    if (sceneCategoryView != null && sceneCategoryView.getVisibility() == View.VISIBLE) {
      sceneCategoryView.setVisibility(View.GONE);
    }
    if (sceneView != null && sceneView.getVisibility() == View.VISIBLE) {
      sceneView.setVisibility(View.GONE);
    }

    // The core must exist here. playlistState.groups only feeds the count label, while the rows
    // come from getChannelList("A"). That call must not return null, since the ArrayList copy
    // throws on null.
    PlaybackManager core = UsenApplication.core;
    List allChannels = core.playlistState.groups;
    // A null channel list counts as 0.
    int channelCount = allChannels == null ? 0 : allChannels.size();
    List menus = core.getChannelList("A");
    topView.listener = this;
    ArrayList items = new ArrayList(menus);
    // items includes the footer row added below, because items is the same list.
    topView.items = items;
    // フッター表示用
    MenuItem footer = new MenuItem();
    footer.footer = true;
    items.add(footer);
    // A separate display copy, so sorting can reorder it while items keeps the order that
    // handleClick restores.
    topView.groups = new ArrayList(topView.items);
    // The adapter is built on groups, the display copy, not on items.
    TopChannelAdapter adapter = new TopChannelAdapter(topView, topView.getContext(),
        (ArrayList) topView.groups);
    // setSortable lets onDialogResult start a drag on this list. In the label set next,
    // channelCount goes between the escaped prefix and the single escaped character after it; e.g.
    // 25 channels put "25" there.
    topView.listView.setSortable(true);
    ((TextView) topView.findViewById(R.id.channelCount))
        .setText("\u30c1\u30e3\u30f3\u30cd\u30eb\u7dcf\u6570\uff08" + channelCount + "\uff09");
    // The touch listener is attached again on every rebuild. onTouch checks the view id, so only
    // the search box opens the word screen.
    topView.findViewById(R.id.searchBox).setOnTouchListener(this);
    topView.listView.setAdapter(adapter);
    topView.listView.setOnScrollListener(topView);
    topView.listView.setOnItemClickListener(topItemListener);
    // Long clicks go to a handler given topView.listener, which is this fragment, as set above.
    topView.listView.setOnItemLongClickListener(new ItemLongClickHandler(0, topView.listener));
    topView.listView.setDragListener(new ChannelDragHandler(topView, 1));
    topView.setVisibility(View.VISIBLE);

    // Resets navigation: any open screen is dropped and only the top list state remains.
    screenStack.clear();
    screenStack.add(SCREEN_STATE_TOP_CHANNEL_LIST);
    // Title and header button are reset to the top screen's, matching the one-entry stack.
    setTitle(getString(R.string.screen_name_channnel_list),
        getString(R.string.content_description_channel_list));
    setHeaderButton(null, null, null);
  }
}
