/*
 * Carries the login fields for the core login request: addExtraParams adds the platform uid, token
 * and channel id to the given map and returns that same map.
 */
package tortatix.sdk.common.evdavan.params;

import com.tortatix.sdk.core.param.BaseLoginParams;

import java.util.HashMap;

public class CommonLoginParams extends BaseLoginParams {

    /**
     * -1 until setChannelId is called; unset, the request carries channelId "-1".
     */
    private int channelId = -1;

    public CommonLoginParams() {
        super();
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * The caller's map is changed in place, and any existing UID, platToken or channelId entries
     * are overwritten; channelId is written as decimal text.
     */
    @Override
    public HashMap<String, String> addExtraParams(HashMap<String, String> params) {
        params.put("UID", channelUid);
        params.put("platToken", channelToken);
        params.put("channelId", "" + channelId);
        return params;
    }

    @Override
    public String toString() {
        return "CommonLoginParams{" +
                "channelId=" + channelId +
                '}';
    }

}
