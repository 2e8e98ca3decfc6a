/*
 * Exposes vote screens and vote lifecycle callbacks to React Native as the module RNVoteManager.
 * Unlike the record and shop modules, every navigation here casts the current activity straight to
 * MainActivity, so these calls expect MainActivity to be current. The show and add methods push a
 * fragment through popTo on the UI thread. The did* callbacks notify JavaScript through
 * RNVoteEventsManager and native listeners through EventService, then can pop the current screen
 * through popOutCurrentFragment. The injected SharePrefsHelper supplies the id stored under
 * Configs.GULU_ME_ID to the vote screens.
 */
package tw.norratec.gulu.reactnative;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.enums.CollectionMode;
import tw.norratec.gulu.enums.SearchShopMode;
import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.event.CreateNewVoteEvent;
import tw.norratec.gulu.event.DeleteVoteEvent;
import tw.norratec.gulu.event.UpdateVoteEvent;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.RecommendShopFragment;
import tw.norratec.gulu.ui.fragment.SearchNearbyFragment;
import tw.norratec.gulu.ui.fragment.reactnative.CollectionsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.EditVoteFragment;
import tw.norratec.gulu.ui.fragment.reactnative.VoteFragment;
import tw.norratec.gulu.ui.fragment.reactnative.VotersFragment;
import tw.norratec.gulu.ui.fragment.reactnative.VotesFragment;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.ReactNativeUtils;
import tw.norratec.gulu.util.SharePrefsHelper;

public class RNVoteManager extends ReactContextBaseJavaModule {

    /**
     * Filled by application.getApplicationComponent().inject(this) in the constructor, before any
     * React method can read it.
     */
    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    /**
     * context's application context must be a GuluApplication, or the cast throws
     * ClassCastException. Injection runs here so mSharePrefsHelper is set as soon as the module
     * exists.
     */
    public RNVoteManager(Context context, ReactApplicationContext reactContext) {
        super (reactContext);
        GuluApplication application = (GuluApplication) context.getApplicationContext();
        application.getApplicationComponent().inject(this);
    }

    @Override
    public String getName() {
        return "RNVoteManager";
    }

    /**
     * The raw ReadableArray of chosen shops goes to EditVoteFragment as is. editVote uses the
     * Integer overload instead, to edit an existing vote.
     */
    @ReactMethod
    public void createVote(Integer reactId, final ReadableArray voteShops) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                baseFragment.popTo(EditVoteFragment.newInstance(voteShops), baseFragment);
            }
        });
    }

    @ReactMethod
    public void showVotes(Integer reactTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id is read inside the Runnable, so it reflects the stored value when the UI
                // thread runs. The given default is returned when nothing is stored.
                String userId = mSharePrefsHelper.get(Configs.GULU_ME_ID, "");
                BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                baseFragment.popTo(VotesFragment.newInstance(userId), baseFragment);
            }
        });
    }

    @ReactMethod
    public void showVote(Integer reactTag, final Integer voteId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String userId = mSharePrefsHelper.get(Configs.GULU_ME_ID, "");
                BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                baseFragment.popTo(VoteFragment.newInstance(voteId, userId), baseFragment);
            }
        });
    }

    @ReactMethod
    public void editVote(Integer reactTag, final Integer voteId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                baseFragment.popTo(EditVoteFragment.newInstance(voteId), baseFragment);
            }
        });
    }

    /**
     * Here the JS event goes out before the EventService post, while didDeleteVote posts first. In
     * both, the events are sent on the calling thread before the pop is queued to the UI thread.
     */
    @ReactMethod
    public void didCreateVote(Integer reactTag) {
        RNVoteEventsManager.didCreateVoteEvent(getReactApplicationContext());
        EventService.getInstance().post(new CreateNewVoteEvent());

        popOutCurrentFragment();
    }

    @ReactMethod
    public void didEditVote(Integer reactTag, final Integer voteId) {
        RNVoteEventsManager.didUpdateVoteEvent(getReactApplicationContext(), voteId);
        EventService.getInstance().post(new UpdateVoteEvent(voteId));
        popOutCurrentFragment();
    }

    /**
     * Without isPop, both events still go out but the current screen stays.
     */
    @ReactMethod
    public void didDeleteVote(Integer reactTag, final Integer voteId, boolean isPop) {
        EventService.getInstance().post(new DeleteVoteEvent(voteId));
        RNVoteEventsManager.didDeleteVoteEvent(getReactApplicationContext(), voteId);

        if (isPop) {
            popOutCurrentFragment();
        }
    }


    /**
     * Each voter object must have name and id, read as strings. photo is optional, and when
     * present it must have id and url. Example: a voter without a photo key becomes a User with a
     * null photo.
     */
    @ReactMethod
    public void showVoters(Integer reactTag, ReadableArray voters, String shopName) {

        // Convert the JS voter objects into User models
        List<Object> votersList = ReactNativeUtils.recursivelyDeconstructReadableArray(voters);
        // toJsonTree on a list yields a JsonArray, whose elements can then be read by key.
        JsonArray votersArray = (JsonArray) new Gson().toJsonTree(votersList);
        List<User> userList = new ArrayList <>();
        for (int i = 0; i < votersArray.size(); i++) {
            Photo photo = null;
            String userName = votersArray.get(i).getAsJsonObject().get("name").getAsString();
            String userId = votersArray.get(i).getAsJsonObject().get("id").getAsString();
            if (votersArray.get(i).getAsJsonObject().get("photo") != null) {
                int photoId = votersArray.get(i).getAsJsonObject().get("photo").getAsJsonObject().get("id").getAsInt();
                String photoUrl = votersArray.get(i).getAsJsonObject().get("photo").getAsJsonObject().get("url").getAsString();
                photo = new Photo(photoId, photoUrl);
            }
            // Only id, name and photo come from JS; the fourth User argument is null.
            User user = new User(userId, userName, photo, null);
            userList.add(user);
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                baseFragment.popTo(VotersFragment.newInstance(userList), baseFragment);
            }
        });

    }

    @ReactMethod
    public void inviteVoters(Integer reactTag, String voteLink, ReadableArray invites) {
    }

    @ReactMethod
    public void updateInvitedVoters(ReadableArray invites, Callback callback) {
    }

    @ReactMethod
    public void addRecommendVoteOption(Integer reactTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                baseFragment.popTo(RecommendShopFragment.newInstance(), baseFragment);
            }
        });
    }

    @ReactMethod
    public void addSearchVoteOption(Integer reactTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                baseFragment.popTo(SearchNearbyFragment.newInstance(SearchType.shops.getRawValue(), true, SearchShopMode.vote), baseFragment);
            }
        });
    }

    @ReactMethod
    public void addCollectionVoteOption(Integer reactTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                baseFragment.popTo(CollectionsFragment.newInstance(CollectionMode.vote), baseFragment);
            }
        });
    }

    /**
     * Queues one popBackStack on the active fragment's FragmentManager on the UI thread, removing
     * a single back-stack entry even when the caller is on another thread.
     */
    private void popOutCurrentFragment() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                baseFragment.getFragmentManager().popBackStack();
            }
        });
    }


}
