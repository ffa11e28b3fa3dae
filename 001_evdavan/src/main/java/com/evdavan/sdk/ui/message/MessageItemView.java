/*
 * Row views implement bind, which MessageListAdapter calls at every position, whether the row is
 * new or recycled.
 */
package com.evdavan.sdk.ui.message;

import com.evdavan.sdk.bean.Message;

/**
 * A row of the conversation list.
 */
public interface MessageItemView {

    void bind(Message message);
}
