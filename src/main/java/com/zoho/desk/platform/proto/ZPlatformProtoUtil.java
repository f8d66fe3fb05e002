/*
 * Parses protobuf data from a stream, a list of streams or a byte array into ZPItem or ZPApp
 * messages. Every method catches IOException and returns null, so callers see null rather than an
 * exception when reading or parsing fails.
 */
package com.zoho.desk.platform.proto;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ZPlatformProtoUtil {

    public static ZPlatformUIProto.ZPItem convertToZPItem(InputStream cachedItemInputStream) {
        try {
            return ZPlatformUIProto.ZPItem.parseFrom(cachedItemInputStream);
        } catch (IOException e) {}

        return null;
    }
    public static ZPlatformUIProto.ZPApp parseProtoBufInputStream(InputStream inputStream) {
        try {
            ZPlatformUIProto.ZPApp zpApp = ZPlatformUIProto.ZPApp.parseFrom(inputStream);
            return zpApp;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Merges the streams into one builder in list order, so for singular fields a later stream
     * overwrites an earlier one while repeated fields accumulate; if any stream fails, the partly
     * merged builder is dropped and null is returned.
     */
    public static ZPlatformUIProto.ZPApp parseProtoBufInputStream(List<InputStream> inputStreams) {
        try {
                ZPlatformUIProto.ZPApp.Builder builderObject = ZPlatformUIProto.ZPApp.newBuilder();
                for(int index = 0; index < inputStreams.size(); index++) {
                    builderObject.mergeFrom(inputStreams.get(index));
                }
                return builderObject.build();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * A malformed byte array raises InvalidProtocolBufferException, a subclass of IOException, so
     * it too ends in null.
     */
    public static ZPlatformUIProto.ZPApp parseProtoBufInputStream(byte[] extrBytes) {
        try {
            ZPlatformUIProto.ZPApp zpApp = ZPlatformUIProto.ZPApp.parseFrom(extrBytes);
            return zpApp;
        } catch (IOException e) {
        }
        return null;
    }
}
