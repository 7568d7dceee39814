/*
 * Stand-in for the Moxie SDK's import parameters (see com.moxie.client.manager.MoxieSDK).
 */
package com.moxie.client.model;

public class MxParam {

    private String userId;

    private String apiKey;

    private String function;

    private TitleParams titleParams;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
    }
}
