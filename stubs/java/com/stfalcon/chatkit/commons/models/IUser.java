// Stand-in for ChatKit (not served here): a chat participant.
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
