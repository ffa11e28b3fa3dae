package com.evdavan.sdk.bean;

/**
 * The forum's index data, held by ForumManager while the forum is open.
 */
public class ForumInformation {
}
