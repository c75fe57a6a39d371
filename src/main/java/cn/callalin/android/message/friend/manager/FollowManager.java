/*
 * Keeps one shared, sorted list of the users the current account follows, laid out for an
 * alphabetic index. loadFollowUsers fetches every page from FollowApi in a task, then
 * processFollowUsers drops blacklisted users, gives each an initial from the pinyin of the
 * nickname, sorts, inserts letter headers and an add-friends entry, recounts the per-letter
 * offsets and passes the list to every registered FollowListCallback. Blacklist broadcasts and the
 * action-change broadcast trigger reloads, and binding an account clears all cached state. The
 * loading flag keeps a second load from starting until the first has delivered or failed.
 */
package cn.callalin.android.message.friend.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.callback.AuthUserListener;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.model.PagedResult;
import cn.callalin.android.core.api.model.PageParams;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.message.friend.api.FollowApi;
import cn.callalin.android.message.friend.callback.FollowListCallback;
import cn.callalin.android.message.friend.model.FollowUserJsonData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class FollowManager {

    /**
     * Created eagerly, so the receivers and account listener are registered as soon as the class
     * is first used.
     */
    private static FollowManager instance = new FollowManager();

    /**
     * Index 0 is the bucket for names whose initial is not a Latin letter; the rest are the
     * section letters.
     */
    private static final String[] indexLetters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Package names of the host apps that may load the follow list; isAllowedApp checks against
     * these.
     */
    private static final Set<String> allowedPackages = new HashSet<>();

    static {
        allowedPackages.add("com.handsgo.jiakao.android");
        allowedPackages.add("cn.callalin.android.message.app");
    }

    /**
     * The processed list handed to listeners; each load refills it in place, so a listener holding
     * it sees the new content.
     */
    private List<FollowUserJsonData> followUsers = new ArrayList<>();
    private List<FollowListCallback> listeners = new LinkedList<>();
    /**
     * Maps each index letter to the number of list entries placed before its section.
     */
    private Map<String, Integer> letterCounts = new HashMap<>();
    private FollowApi followApi = new FollowApi();
    /**
     * True from the start of a load until it delivers or fails, so overlapping calls to
     * loadFollowUsers return at once.
     */
    private boolean loading = false;
    /**
     * User ids left out of the list during processing; filled and changed by the blacklist
     * broadcasts.
     */
    private Set<String> blacklist = new HashSet<>();

    private FollowManager() {
        // The receivers and account listener are field initializers, which Java runs before this
        // constructor body, so they are already set when registered here. The blacklist receiver
        // goes through AppConfig's broadcast manager, while the action-change receiver is
        // registered on the application context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.callalin.android.im.ACTION_ADD_TO_BLACKLIST");
        filter.addAction("cn.callalin.android.im.ACTION_REMOVE_FROM_BLACKLIST");
        filter.addAction("cn.callalin.android.im.ACTION_GET_BLACKLIST");
        AppConfig.getBroadcastManager().registerReceiver(blacklistReceiver, filter);
        AccountManager.getInstance().addListener(accountListener);
        final IntentFilter actionChangeFilter = new IntentFilter("cn.callalin.android.saturn.ACTION_ACTION_CHANGE");
        AppConfig.getApplication().registerReceiver(actionChangeReceiver, actionChangeFilter);
    }

    private AuthUserListener accountListener = new AuthUserListener() {

        @Override
        public void onRegisterSuccess(@NonNull AuthUser authUser) {

        }

        @Override
        public void onLogoutSuccess(@NonNull AuthUser authUser) {

        }

        @Override
        public void onLoginSuccess(@NonNull AuthUser authUser) {

        }

        @Override
        public void onBindSuccess(@NonNull AuthUser authUser) {
            // A newly bound account starts with empty caches and blacklist; listeners still
            // holding the old list keep its content until the next load delivers.
            followUsers = new ArrayList<>();
            letterCounts = new HashMap<>();
            loading = false;
            blacklist = new HashSet<>();
        }

        @Override
        public void onFinish() {

        }
    };

    private final BroadcastReceiver actionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored; a matching one reloads after a 500 ms delay posted
            // through ToastUtils rather than at once.
            if (intent == null || !"cn.callalin.android.saturn.ACTION_ACTION_CHANGE".equals(intent.getAction())) {
                return;
            }
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FollowManager.getInstance().loadFollowUsers();
                }
            }, 500);
        }
    };

    private final BroadcastReceiver blacklistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Every blacklist action needs a non-empty user_id extra, even the one that sends the
            // whole blacklist.
            final String userId = intent.getStringExtra("user_id");
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            if ("cn.callalin.android.im.ACTION_ADD_TO_BLACKLIST".equals(intent.getAction())) {
                // The id is added locally before the unfollow call, and the reload after it
                // filters the user out; the reload runs whatever the boolean result is, but an
                // exception skips it.
                blacklist.add(userId);
                AsyncExecutor.execute(new AsyncCallback<Boolean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public Boolean call() throws ApiException, HttpException, InternalException {
                        return doRequest();
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        onResult(result);
                    }

                    public Boolean doRequest() throws ApiException, HttpException, InternalException {
                        return followApi.unfollow(userId);
                    }

                    public void onResult(Boolean result) {
                        FollowManager.this.loadFollowUsers();
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            } else if ("cn.callalin.android.im.ACTION_REMOVE_FROM_BLACKLIST".equals(intent.getAction())) {
                // Reverses the add: the id leaves the local set, the user is followed again, and
                // the list reloads once the call returns without an exception.
                blacklist.remove(userId);
                AsyncExecutor.execute(new AsyncCallback<Boolean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public Boolean call() throws ApiException, HttpException, InternalException {
                        return doRequest();
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        onResult(result);
                    }

                    public Boolean doRequest() throws ApiException, HttpException, InternalException {
                        return followApi.follow(userId);
                    }

                    public void onResult(Boolean result) {
                        FollowManager.this.loadFollowUsers();
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            } else if ("cn.callalin.android.im.ACTION_GET_BLACKLIST".equals(intent.getAction())) {
                // A null or empty array leaves the current blacklist as it is; otherwise it
                // replaces the whole set and triggers a reload.
                String[] extra = intent.getStringArrayExtra("blacklist");
                if (extra != null && extra.length > 0) {
                    blacklist = new HashSet<>(Arrays.asList(extra));
                    FollowManager.this.loadFollowUsers();
                }
            }
        }
    };

    public static boolean isAllowedApp() {
        return allowedPackages.contains(AppConfig.getPackageName());
    }

    public static FollowManager getInstance() {
        return instance;
    }

    /**
     * Listeners are matched by equals, so adding the same callback twice keeps one entry; null is
     * ignored.
     */
    public void addListener(FollowListCallback listener) {
        if (listener != null) {
            for (FollowListCallback l : listeners) {
                if (l != null && l.equals(listener)) {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    public void removeListener(FollowListCallback listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns without effect when no user is logged in, a load is running or the host app is not
     * in allowedPackages; none of these cases calls any listener.
     */
    public void loadFollowUsers() {
        AuthUser authUser = AccountManager.getInstance().getCurrentUser();
        if (authUser == null) {
            return;
        }
        if (loading) {
            return;
        }
        if (!isAllowedApp()) {
            return;
        }
        loading = true;
        for (final FollowListCallback listener : listeners) {
            if (listener != null) {
                listener.onStart();
            }
        }
        // Paging runs inside AppConfig.runTask, and every listener call and list update is posted
        // back through ToastUtils.post.
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                final List<FollowUserJsonData> allItems = new ArrayList<>();
                PageParams pageParams = new PageParams();
                pageParams.setCursor(null);
                // This load uses its own FollowApi rather than the field.
                FollowApi followApi = new FollowApi();
                List<FollowUserJsonData> followUsers = new ArrayList<>();
                PagedResult<FollowUserJsonData> pagedResult = null;
                try {
                    pagedResult = followApi.getFollowUsers(pageParams)
                            .parseFetchMoreResponse(FollowUserJsonData.class);
                    // If this first page fails, listeners get onFailed, loading is cleared and
                    // the cached list is kept.
                    followUsers = pagedResult.getItems();
                    allItems.addAll(followUsers);
                } catch (Exception e) {
                    LogUtils.debug("Exception", e);
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            for (final FollowListCallback listener : listeners) {
                                if (listener != null) {
                                    listener.onFailed();
                                }
                            }
                            loading = false;
                        }
                    });
                    return;
                }
                // Fetches further pages with the previous page's label as cursor while the last
                // page was non-empty and not finished. A failure on a later page stops paging but
                // keeps the pages already collected, so a partial list is still delivered.
                while (!ListUtils.isEmpty(followUsers) && pagedResult != null && !pagedResult.isFinished()) {
                    pageParams.setCursor(pagedResult.getLabel());
                    try {
                        pagedResult = followApi.getFollowUsers(pageParams).parseFetchMoreResponse(FollowUserJsonData.class);
                        followUsers = pagedResult.getItems();
                        allItems.addAll(followUsers);
                    } catch (InternalException e) {
                        // An InternalException caused by an IOException stops paging without being
                        // logged.
                        if (e.getCause() != null && e.getCause() instanceof IOException) {
                            break;
                        }
                        LogUtils.debug("Exception", e);
                        break;
                    } catch (Exception e) {
                        LogUtils.debug("Exception", e);
                        break;
                    }
                }
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        processFollowUsers(allItems);
                    }
                });
            }
        });
    }

    /**
     * Receives the merged list from paging and changes it in place before copying it into
     * followUsers.
     */
    private void processFollowUsers(List<FollowUserJsonData> items) {
        if (!ListUtils.isEmpty(items)) {
            Iterator<FollowUserJsonData> it = items.iterator();
            while (it.hasNext()) {
                FollowUserJsonData item = it.next();
                // Blacklisted users are removed before any initials, sorting or headers are worked
                // out.
                if (blacklist.contains(item.getUserId())) {
                    // in blacklist, ignore
                    it.remove();
                    continue;
                }
                // Only the first character of the pinyin is kept, upper-cased: a nickname starting
                // with a Chinese character files under the first letter of its reading, and one
                // starting with a digit or symbol under #.
                String pinyin = toPinyin(item.getNickname());
                if (!startsWithLetter(pinyin)) {
                    item.setPinyin(indexLetters[0]);
                } else {
                    item.setPinyin(String.valueOf(Character.toUpperCase(pinyin.charAt(0))));
                }
            }
        }
        // 根据PinYin进行排序
        Collections.sort(items, new PinyinComparator());
        // 添加字母分割项
        addLetterHeaders(items);
        // 对于单单一个分割线，隐藏之
        hideDividers(items);
        // 添加一个用于添加好友的项
        FollowUserJsonData addFriends = new FollowUserJsonData();
        // After sorting, headers and dividers, entries with initials #, A, A, B end up as:
        // add-friends entry (type 2), header #, #, header A, A, A, header B, B, with the entry
        // before each header and the last entry having no divider.
        addFriends.setType(2);
        items.add(0, addFriends);

        // Clearing and refilling keeps the same followUsers instance, so getFollowUsers and
        // earlier onLoaded arguments point at the new content.
        followUsers.clear();
        followUsers.addAll(items);
        rebuildLetterCounts();
        // 通知关注列表
        for (final FollowListCallback listener : listeners) {
            if (listener != null) {
                listener.onLoaded(followUsers);
            }
        }
        // Because loading is cleared only after listeners are notified, a reload requested from
        // inside onLoaded returns without effect.
        loading = false;
    }

    /**
     * Every index letter starts at 0, then each entry adds one to every letter whose first
     * character is greater than its upper-cased initial; an entry with null pinyin adds one to
     * every letter.
     */
    private void rebuildLetterCounts() {
        // index letters count handling
        letterCounts.clear();
        for (String il : indexLetters) {
            letterCounts.put(il, 0);
        }
        for (FollowUserJsonData mes : followUsers) {
            String pinyin = mes.getPinyin();
            for (String letter : letterCounts.keySet()) {
                // For add-friends, header #, #, header A, A, A, header B, B, the letter B counts
                // the five # and A entries, plus one for each entry whose pinyin is null.
                if (pinyin == null || Character.toUpperCase(pinyin.charAt(0)) < letter.charAt(0)) {
                    int count = letterCounts.get(letter);
                    letterCounts.put(letter, ++count);
                }
            }
        }
    }

    /**
     * Returns 0 for any key that is not one of indexLetters, such as a lower-case letter.
     */
    public int getLetterCount(String letter) {
        return letterCounts != null && letterCounts.get(letter) != null ? letterCounts.get(letter) : 0;
    }

    /**
     * Puts a header for the first entry's initial at the front, then walks adjacent pairs and
     * inserts a header wherever the initial changes, ignoring case. It stops at the first entry
     * without a pinyin, and an empty list gets no header.
     */
    private void addLetterHeaders(List<FollowUserJsonData> items) {
        if (ListUtils.isEmpty(items)) {
            return;
        }

        FollowUserJsonData first = new FollowUserJsonData();
        first.setType(1);
        if (!ListUtils.isEmpty(items) &&
                items.get(0) != null && !StringUtils.isEmpty(items.get(0).getPinyin())) {
            String letter = items.get(0).getPinyin().substring(0, 1).toUpperCase();
            first.setPinyin(letter);
        }
        items.add(0, first);

        for (int i = 0; i < items.size() - 1; i++) {
            FollowUserJsonData c = items.get(i);
            FollowUserJsonData next = items.get(i + 1);
            if (TextUtils.isEmpty(next.getPinyin())) {
                return;
            } else if (TextUtils.isEmpty(c.getPinyin())) {
                continue;
            }
            if (!c.getPinyin().substring(0, 1).toLowerCase().equals(next.getPinyin().substring(0, 1).toLowerCase())) {
                FollowUserJsonData header = new FollowUserJsonData();
                header.setType(1);
                String letter = next.getPinyin().substring(0, 1).toUpperCase();
                header.setPinyin(letter);
                items.add(i + 1, header);
                // Skips over the new header so that the next comparison is between it and the
                // entry after it, which share a letter.
                i++;
            }
        }
    }

    /**
     * The entry right before each header and the final entry lose their divider; all others keep
     * whatever divider setting they already have.
     */
    private void hideDividers(List<FollowUserJsonData> items) {
        if (ListUtils.isEmpty(items)) {
            return;
        }
        for (int i = 0; i < items.size() - 1; i++) {
            FollowUserJsonData cur = items.get(i);
            FollowUserJsonData next = items.get(i + 1);
            if (next.getType() == 1) {
                cur.setHasDivider(false);
            }
        }
        FollowUserJsonData lastItem = items.get(items.size() - 1);
        lastItem.setHasDivider(false);
    }

    /**
     * True only for A to Z after upper-casing the first character; empty or null input gives
     * false.
     */
    private boolean startsWithLetter(String source) {
        if (!TextUtils.isEmpty(source)) {
            char c = Character.toUpperCase(source.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return true;
            }
        }
        return false;
    }

    /**
     * 转成拼音. <br>
     * 每个汉字转成拼音后再接原字, 其余字符保留
     *
     * @param source 原始字符串
     * @return 转换后的字符串
     */
    public String toPinyin(String source) {
        // The format asks pinyin4j for lower-case readings without tone marks and with v for the ü
        // vowel.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

        // A blank nickname trims to an empty string, which processFollowUsers files under #.
        source = source.trim();
        char[] charArray = source.toCharArray();

        String out = "";
        try {
            for (int i = 0, length = charArray.length; i < length; i++) {
                String s = Character.toString(charArray[i]);
                // 是否是中文
                if (s.matches("[\\u4E00-\\u9FA5]+")) {
                    // For a character with several readings only the first one returned is used.
                    out += PinyinHelper.toHanyuPinyinStringArray(charArray[i], format)[0];
                } else {
                    // 是否是大写字母
                    if (charArray[i] > 'A' && charArray[i] < 'Z') {
                        out += Character.toString(charArray[i]);
                        out = out.toLowerCase();
                    }
                }
                out += Character.toString(charArray[i]);
            }
        } catch (Exception e) {
            // An exception ends the conversion, and the text built up to that point is returned.
            Log.e("Exception", e.toString());
        }
        return out;
    }

    private class PinyinComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            FollowUserJsonData p1 = (FollowUserJsonData) o1;
            FollowUserJsonData p2 = (FollowUserJsonData) o2;
            return comparePinyin(p1, p2);
        }

        public int comparePinyin(FollowUserJsonData p1, FollowUserJsonData p2) {
            // Null entries or null pinyins sort after everything else; the rest compare as
            // strings, so # comes before A to Z, and the stable sort of Collections.sort keeps the
            // server order within a letter.
            return p1 == null || p1.getPinyin() == null ? 1 : (p2 == null || p2.getPinyin() == null ?
                    -1 : p1.getPinyin().compareTo(p2.getPinyin()));
        }
    }

    /**
     * Returns the live list, not a copy; each load refills it in place.
     */
    public List<FollowUserJsonData> getFollowUsers() {
        return followUsers;
    }
}
