/*
 * Namespace for a listener that supplies chat bubble and editor styling values as strings.
 */
package com.zoho.desk.conversation

class ZDEditorUtils {
    interface EditorListener{
        fun bubbleBackground(): String
        fun bubbleDirection(): String
        fun editorTextColor(): String
        fun showMoreTextColor(): String
    }
}
