/*
 * Stand-in for the Moxie SDK's title bar colours (see com.moxie.client.manager.MoxieSDK).
 */
package com.moxie.client.model;

public class TitleParams {

    private final int titleColor;

    private final int backgroundColor;

    private TitleParams(Builder builder) {
        titleColor = builder.titleColor;
        backgroundColor = builder.backgroundColor;
    }

    public static class Builder {

        private int titleColor;

        private int backgroundColor;

        public Builder titleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public TitleParams build() {
            return new TitleParams(this);
        }
    }
}
