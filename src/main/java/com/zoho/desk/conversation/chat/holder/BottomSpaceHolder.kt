/*
 * Holds a plain item view in a RecyclerView list and binds nothing.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BottomSpaceHolder(view: View) :
    RecyclerView.ViewHolder(view)
