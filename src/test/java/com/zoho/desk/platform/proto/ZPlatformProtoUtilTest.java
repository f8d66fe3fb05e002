package com.zoho.desk.platform.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.Test;

public class ZPlatformProtoUtilTest {

    private static InputStream definition(ZPlatformUIProto.ZPApp app) {
        return new ByteArrayInputStream(app.toByteArray());
    }

    @Test
    public void mergesModuleDefinitionsIntoOneApp() {
        ZPlatformUIProto.ZPApp common = ZPlatformUIProto.ZPApp.newBuilder()
                .addScreens(ZPlatformUIProto.ZPScreen.newBuilder().setUid("s1").setRUid("ASAPHomeWithHeaderScreen")
                        .setScreenType(ZPlatformUIProtoConstants.ZPScreenType.list)
                        .addSegments(ZPlatformUIProto.ZPSegment.newBuilder()
                                .setSegmentType(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)))
                .addLightColors(ZPlatformUIProto.ZPColorRGB.newBuilder().setColorUid("bg").setR(255).setA(1f))
                .build();
        ZPlatformUIProto.ZPApp kb = ZPlatformUIProto.ZPApp.newBuilder()
                .addScreens(ZPlatformUIProto.ZPScreen.newBuilder().setUid("s2").setRUid("kbCategoryListScreen"))
                .addNavigations(ZPlatformUIProto.ZPNavigation.newBuilder().setNavigationUid("n1").setDestinationId("s2"))
                .build();

        ZPlatformUIProto.ZPApp app = ZPlatformProtoUtil.parseProtoBufInputStream(Arrays.asList(definition(common), definition(kb)));

        assertEquals(2, app.getScreensCount());
        assertEquals("ASAPHomeWithHeaderScreen", app.getScreens(0).getRUid());
        assertEquals(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, app.getScreens(0).getSegments(0).getSegmentType());
        assertEquals("kbCategoryListScreen", app.getScreens(1).getRUid());
        assertEquals("s2", app.getNavigations(0).getDestinationId());
        assertEquals(255, app.getLightColors(0).getR());
    }

    @Test
    public void malformedDefinitionGivesNull() {
        assertNull(ZPlatformProtoUtil.parseProtoBufInputStream(new byte[]{(byte) 0x0a, (byte) 0x05, 1}));
        assertNull(ZPlatformProtoUtil.parseProtoBufInputStream(Arrays.asList(new ByteArrayInputStream(new byte[]{(byte) 0xff}))));
    }
}
