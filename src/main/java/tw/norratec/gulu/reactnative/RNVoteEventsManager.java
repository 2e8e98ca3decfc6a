/*
 * Sends vote-related events from native code to React Native JavaScript through
 * ReactNativeUtils.sendEvent. The string fields are the event names that JS listeners subscribe
 * to. Each static helper builds its payload, if any, and emits exactly one event on the given
 * ReactContext.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;

import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.VoteShop;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.ReactNativeUtils;

public class RNVoteEventsManager {

    public static String ADD_VOTE_OPTION_EVENT = "AddVoteOptionEvent";
    public static String DID_CREATE_VOTE_EVENT = "DidCreateVoteEvent";
    public static String DID_UPDATE_VOTE_EVENT = "DidUpdateVoteEvent";
    public static String DID_DELETE_VOTE_EVENT = "DidDeleteVoteEvent";

    public static String DID_INVITE_VOTERS_EVENT = "DidInviteVotersEvent";
    public static String UPDATE_INVITED_VOTERS_EVENT = "UpdateInvitedVotersEvent";

    /**
     * The Shop is wrapped in a VoteShop and sent as a JSON string under newVoteOption rather than
     * as a nested map, so JavaScript has to parse it. The same JSON is also written to the log at
     * error level.
     */
    public static void addVoteOption(ReactContext context, Shop shop) {
        WritableMap map = new WritableNativeMap();

        VoteShop voteShop = new VoteShop(shop);

        Type voteShopType = new TypeToken <VoteShop>() {
        }.getType();
        String voteShopJsonString = new Gson().toJson(voteShop, voteShopType);
        LogUtils.LOGE("RNVoteEventManager", voteShopJsonString);
        map.putString("newVoteOption", voteShopJsonString);

        ReactNativeUtils.sendEvent(context, ADD_VOTE_OPTION_EVENT, map);
    }

    /**
     * putInt unboxes voteId, so it must be non-null. The same holds for didDeleteVoteEvent.
     */
    public static void didUpdateVoteEvent(ReactContext context, Integer voteId) {
        WritableMap map = new WritableNativeMap();
        map.putInt("voteId", voteId);

        ReactNativeUtils.sendEvent(context, DID_UPDATE_VOTE_EVENT, map);
    }

    /**
     * Sent with no payload, as is DidCreateVoteEvent, so listeners only learn that something
     * changed.
     */
    public static void updateInvitedVotersEvent(ReactContext context) {
        ReactNativeUtils.sendEvent(context, UPDATE_INVITED_VOTERS_EVENT);
    }

    public static void didCreateVoteEvent(ReactContext context) {
        ReactNativeUtils.sendEvent(context, DID_CREATE_VOTE_EVENT);
    }

    public static void didDeleteVoteEvent(ReactContext context, Integer voteId) {
        WritableMap map = new WritableNativeMap();
        map.putInt("voteId", voteId);

        ReactNativeUtils.sendEvent(context, DID_DELETE_VOTE_EVENT, map);
    }
}
