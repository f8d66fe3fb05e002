/*
 * Tests of ZPlatformProtoUtil.parseProtoBufInputStream. A list of encoded definitions is parsed
 * and merged into one ZPApp, and input that does not parse yields null instead of a partial app.
 */
package com.zoho.desk.platform.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.Test;

public class ZPlatformProtoUtilTest {

    /** src/test/ui/zplatform_home.txtpb, encoded by protoc in the build. */
    private static InputStream homeDefinition() {
        // Returns null if the encoded resource was not produced by the build.
        return ZPlatformProtoUtilTest.class.getResourceAsStream("/zplatform/zplatform_home.dat");
    }

    @Test
    public void parsesAndMergesModuleDefinitions() {
        // A second module that contributes a single screen, encoded to bytes and passed as another
        // stream.
        ZPlatformUIProto.ZPApp kb = ZPlatformUIProto.ZPApp.newBuilder()
                .addScreens(ZPlatformUIProto.ZPScreen.newBuilder().setUid("kb").setRUid("kbCategoryListScreen"))
                .build();

        ZPlatformUIProto.ZPApp app = ZPlatformProtoUtil.parseProtoBufInputStream(
                Arrays.asList(homeDefinition(), new ByteArrayInputStream(kb.toByteArray())));

        // The count covers the screens of both streams together, which shows the second stream was
        // merged in rather than replacing the first.
        assertEquals(3, app.getScreensCount());
        ZPlatformUIProto.ZPScreen home = app.getScreens(0);
        assertEquals("ASAPHomeWithHeaderScreen", home.getRUid());
        assertEquals(ZPlatformUIProtoConstants.ZPScreenType.list, home.getScreenType());
        assertEquals(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, home.getSegments(0).getSegmentType());
        assertEquals(ZPlatformUIProto.ZPItemType.label, home.getSegments(0).getPatterns(1).getItemType());
        assertEquals("toKB", home.getSegments(1).getActions(0).getNavigationIDs(0));
        ZPlatformUIProto.ZPItem title = app.getUiPatterns(0).getItem().getItems(1);
        assertEquals(ZPlatformUIProto.ZPItemType.label, title.getItemType());
        // Reads the padding's "all" value through its nested size attribute; 0f is the tolerance
        // of the float comparison.
        assertEquals(8f, title.getItemSizeAttribute().getPadding().getAll().getValue(), 0f);
        assertEquals("kbCategoryListScreen", app.getNavigations(0).getNavigationKey());
        // The green channel of the first light colour; ItemViewBuilderTest expects a label colour
        // of rgb(33, 33, 33).
        assertEquals(33, app.getLightColors(0).getG());
        assertEquals(ZPlatformUIProtoConstants.ZPFontWeightType.regular, app.getFontStyles(0).getFontWeight());
        assertEquals("kbCategoryListScreen", app.getScreens(1).getRUid());
    }

    @Test
    public void malformedDefinitionGivesNull() {
        // Both the byte-array overload and the stream-list overload return null for bytes that do
        // not parse.
        assertNull(ZPlatformProtoUtil.parseProtoBufInputStream(new byte[]{(byte) 0x0a, (byte) 0x05, 1}));
        assertNull(ZPlatformProtoUtil.parseProtoBufInputStream(Arrays.asList(new ByteArrayInputStream(new byte[]{(byte) 0xff}))));
    }
}
