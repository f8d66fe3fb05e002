/*
 * Robolectric tests of ItemViewBuilder. homeListener parses the encoded home definition and has
 * ZPlatformUIManager.setUIData fill a DataHolder, whose parts become the listener that views are
 * built with. The first test finds the list segment's pattern, collects its view data, builds the
 * row with addItemView, which reads each item's data through the lookup lambda, and then pushes
 * new data with dispatchViewData. The others check the view class for each item type, a button's
 * padding and gravity, and a pattern key that does not exist.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.ContextThemeWrapper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.tabs.TabLayout
import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformProtoUtil
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPCheckBoxStyle
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemStyle
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.sdk.DelegatingUIDataBridge
import com.zoho.desk.platform.sdk.ZPlatformUIManager
import com.zoho.desk.platform.sdk.data.DataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ItemViewBuilderTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The listener a screen hands to its items, over the data loaded from src/test/ui/zplatform_home.txtpb. */
    private fun homeListener(): ZPlatformComponentListener {
        // The !! fails at once if the definition does not parse.
        val app = ZPlatformProtoUtil.parseProtoBufInputStream(
            listOf(javaClass.getResourceAsStream("/zplatform/zplatform_home.dat")!!)
        )!!
        val data = DataHolder()
        ZPlatformUIManager().setUIData(context, app, data, DelegatingUIDataBridge(data))
        // settingsData serves as the UI data and stateData as the theme data.
        return ZPlatformComponentListener(zPlatformUIData = data.settingsData, zPlatformThemeData = data.stateData)
    }

    @Test
    fun buildsTheListPatternOfTheHomeScreenAndHandsLaterDataToItsViews() {
        val listener = homeListener()
        val uiData = listener.zPlatformUIData
        // Screens are keyed by uid, so "home" here is the uid, not the rUid.
        val listSegment = uiData!!.screens["home"]!!.segmentsList.first { it.segmentType == ZPSegmentType.listItem }
        // The segment's pattern names a UI pattern of the app, which stands in for it.
        val pattern = ItemViewBuilder.findSegmentItem(listSegment, uiData)!!
        // Collected parent first, then children in order, as the expected key list shows.
        val viewData = ItemViewBuilder.collectViewData(pattern, uiData)
        assertEquals(listOf("zpMenuItem", "zpMenuIcon", "zpMenuTitle"), viewData.map { it.key })
        // Set before building, so addItemView finds the title's text through the lookup lambda.
        viewData.first { it.key == "zpMenuTitle" }.setData("Tickets")

        val parent = LinearLayout(context)
        // The lambda returns the view data with the asked key, or null.
        ItemViewBuilder.addItemView(pattern, parent, "row1", { key -> viewData.firstOrNull { it.key == key } }, listener)

        val row = parent.getChildAt(0) as LinearLayout
        assertEquals(LinearLayout.HORIZONTAL, row.orientation)
        assertTrue(row.getChildAt(0) is ZDImageView)
        val title = row.getChildAt(1) as TextView
        assertEquals("Tickets", title.text.toString())
        // The label's text colour comes from the theme colour its style names.
        assertEquals(Color.rgb(33, 33, 33), title.currentTextColor)

        // Finds the view by its key under parent and replaces its text.
        ItemViewBuilder.dispatchViewData(parent, viewDataList = listOf(ZPlatformViewData("zpMenuTitle").setData("Knowledge base")))
        assertEquals("Knowledge base", title.text.toString())
    }

    @Test
    fun eachItemTypeGetsItsView() {
        // Returns the builder so children and styles can still be added.
        fun item(key: String, type: ZPItemType) = ZPItem.newBuilder().setKey(key).setItemType(type)
        // The same checkBox type with a switchButton style is expected to become a SwitchCompat,
        // while the plain one becomes a CheckBox.
        val switch = item("zpSwitch", ZPItemType.checkBox).setStyle(
            ZPItemStyle.newBuilder().setCheckBoxStyle(ZPCheckBoxStyle.newBuilder().setCheckBoxType(ZPCheckBoxStyle.ZPCheckBoxType.switchButton))
        )
        val stack = item("zpStack", ZPItemType.vStack)
            .addItems(item("zpButton", ZPItemType.button))
            .addItems(item("zpCheck", ZPItemType.checkBox))
            .addItems(switch)
            .addItems(item("zpProgress", ZPItemType.progressBar))
            .addItems(item("zpField", ZPItemType.textField))
            .addItems(item("zpLayer", ZPItemType.zStack).addItems(item("zpLabel", ZPItemType.label)))
            .addItems(item("zpTabs", ZPItemType.tabView))
            .build()
        // As in an activity of the app, whose theme is an AppCompat one.
        val parent = LinearLayout(ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Light))

        // The lookup returns null for every key, so each view is built with no data, and the
        // listener is a default one.
        ItemViewBuilder.addItemView(stack, parent, "row1", { null }, ZPlatformComponentListener())

        val column = parent.getChildAt(0) as LinearLayout
        assertEquals(LinearLayout.VERTICAL, column.orientation)
        // One view per child in item order: zStack becomes ConstraintLayout, textField becomes
        // EditText and tabView becomes TabLayout.
        assertEquals(
            listOf(Button::class, CheckBox::class, SwitchCompat::class, ProgressBar::class, EditText::class, ConstraintLayout::class, TabLayout::class),
            (0 until column.childCount).map { column.getChildAt(it)::class }
        )
        // Every view is found again by its item's key, the nested one too.
        assertTrue(ItemViewBuilder.findViewByKey("zpLabel", parent) is TextView)
    }

    @Test
    fun aButtonsWordSitsOnItsBox() {
        // As the home's card button: an item without a style or padding of its own.
        val item = ZPItem.newBuilder().setKey("cardBtn").setItemType(ZPItemType.button).build()
        val parent = LinearLayout(ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Light))

        ItemViewBuilder.addItemView(item, parent, "row1", { key -> ZPlatformViewData(key).setData("Add ticket") }, ZPlatformComponentListener())

        val button = ItemViewBuilder.findViewByKey("cardBtn", parent) as Button
        assertEquals("Add ticket", button.text.toString())
        // The box is the background drawn within its padding: the word is laid out inside that padding, in the middle.
        val box = Rect().also { button.background.getPadding(it) }
        // box.top > 0 shows the background has padding at all; the button's own padding must then
        // cover it on the top and start.
        assertTrue(box.top > 0 && button.paddingTop >= box.top && button.paddingStart >= box.left)
        // The two masks keep only the gravity bits, so other flags cannot spoil the comparison.
        assertEquals(Gravity.CENTER, button.gravity and (Gravity.HORIZONTAL_GRAVITY_MASK or Gravity.VERTICAL_GRAVITY_MASK))
    }

    @Test
    fun aPatternKeyTheSegmentLacksGivesNoItem() {
        val listener = homeListener()
        val listSegment = listener.zPlatformUIData!!.screens["home"]!!.segmentsList.first { it.segmentType == ZPSegmentType.listItem }

        // The third argument asks for a pattern key; one the segment lacks yields null rather than
        // an exception.
        assertNull(ItemViewBuilder.findSegmentItem(listSegment, listener.zPlatformUIData, "noSuchPattern"))
    }
}
