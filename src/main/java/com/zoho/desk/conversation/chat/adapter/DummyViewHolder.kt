/*
 * Empty placeholder row for layouts the adapter cannot draw.
 */
package com.zoho.desk.conversation.chat.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DummyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
