/*
 * Stand-in for Firebase In-App Messaging's message model: a campaign's message, with its
 * campaign's metadata and its action (null when it has none).
 */
package com.google.firebase.inappmessaging.model;

public class InAppMessage {
    private final CampaignMetadata campaignMetadata;
    private final Action action;

    public InAppMessage(CampaignMetadata campaignMetadata, Action action) {
        this.campaignMetadata = campaignMetadata;
        this.action = action;
    }

    public CampaignMetadata getCampaignMetadata() {
        return campaignMetadata;
    }

    public Action getAction() {
        return action;
    }
}
