/*
 * Holds four protobuf enums for font weights, UI states, segment kinds and screen kinds, each
 * mapping fixed wire numbers to named constants and back. Each enum follows the same pattern:
 * forNumber turns a number into a constant or null, getNumber turns a constant back into its
 * number, and valueMap and a verifier wrap forNumber so the protobuf runtime can resolve and
 * range-check numbers. UNRECOGNIZED stands for a number the enum does not list; it has no valid
 * number, so getNumber rejects it.
 */
package com.zoho.desk.platform.proto;

public final class ZPlatformUIProtoConstants {

    /**
     * Adds nothing to the given registry; the body is empty, so calling it leaves the registry as
     * it was.
     */
    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
    }
    /**
     * Protobuf enum {@code ZPFontWeightType}
     */
    public enum ZPFontWeightType
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>ultraLight = 0;</code>
         */
        ultraLight(0),
        /**
         * <code>thin = 1;</code>
         */
        thin(1),
        /**
         * <code>light = 2;</code>
         */
        light(2),
        /**
         * <code>regular = 3;</code>
         */
        regular(3),
        /**
         * <code>medium = 4;</code>
         */
        medium(4),
        /**
         * <code>semibold = 5;</code>
         */
        semibold(5),
        /**
         * <code>bold = 6;</code>
         */
        bold(6),
        /**
         * <code>heavy = 7;</code>
         */
        heavy(7),
        /**
         * <code>black = 8;</code>
         */
        black(8),
        /**
         * Stands for a number this enum does not list; forNumber never returns it, and getNumber
         * throws for it because -1 is no real value.
         */
        UNRECOGNIZED(-1),
        /**
         * The lone semicolon ends the constant list; the fields and methods after it need it.
         */
        ;

        /**
         * <code>ultraLight = 0;</code>
         */
        public static final int ultraLight_VALUE = 0;
        /**
         * <code>thin = 1;</code>
         */
        public static final int thin_VALUE = 1;
        /**
         * <code>light = 2;</code>
         */
        public static final int light_VALUE = 2;
        /**
         * <code>regular = 3;</code>
         */
        public static final int regular_VALUE = 3;
        /**
         * <code>medium = 4;</code>
         */
        public static final int medium_VALUE = 4;
        /**
         * <code>semibold = 5;</code>
         */
        public static final int semibold_VALUE = 5;
        /**
         * <code>bold = 6;</code>
         */
        public static final int bold_VALUE = 6;
        /**
         * <code>heavy = 7;</code>
         */
        public static final int heavy_VALUE = 7;
        /**
         * <code>black = 8;</code>
         */
        public static final int black_VALUE = 8;


        /**
         * Returns the wire number kept in value, but only for listed constants; asking
         * UNRECOGNIZED for its number throws instead of passing -1 on.
         */
        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            // For a listed constant this equals its matching _VALUE field, e.g. bold returns 6.
            return value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static ZPFontWeightType valueOf(int value) {
            // Delegates so both lookups share one mapping and cannot disagree.
            return forNumber(value);
        }

        /**
         * Maps a wire number back to its constant by an explicit switch; any number outside 0 to 8
         * returns null, not UNRECOGNIZED, so forNumber(9) and forNumber(-1) both give null and
         * callers must check for it.
         */
        public static ZPFontWeightType forNumber(int value) {
            switch (value) {
                // Each case label must match the number passed to that constant's constructor; a
                // constant added without a case here would be reported as unknown by forNumber,
                // valueMap and the verifier.
                case 0:
                    return ultraLight;
                case 1:
                    return thin;
                case 2:
                    return light;
                case 3:
                    return regular;
                case 4:
                    return medium;
                case 5:
                    return semibold;
                case 6:
                    return bold;
                case 7:
                    return heavy;
                case 8:
                    return black;
                // Null here is what the verifier reads as out of range.
                default:
                    return null;
            }
        }

        /**
         * Hands the shared valueMap to the protobuf runtime for number-to-constant lookups.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<ZPFontWeightType>
                internalGetValueMap() {
            return valueMap;
        }

        /**
         * A single stateless lookup object shared by all callers; it adds no logic of its own and
         * forwards to forNumber, so it returns null for the same numbers.
         */
        public static final com.google.protobuf.Internal.EnumLiteMap<
                ZPFontWeightType> valueMap =
                new com.google.protobuf.Internal.EnumLiteMap<ZPFontWeightType>() {
                    @Override
                    public ZPFontWeightType findValueByNumber(int number) {
                        // Forwarding keeps one source of truth for the number mapping.
                        return ZPFontWeightType.forNumber(number);
                    }
                };

        /**
         * Returns the shared verifier, which lets callers test whether a number is known before
         * converting it.
         */
        public static com.google.protobuf.Internal.EnumVerifier
                internalGetVerifier() {
            return ZPFontWeightTypeVerifier.INSTANCE;
        }

        /**
         * A number is in range exactly when forNumber finds a constant: 3 gives regular and so
         * true, while 9 and -1 give null and so false, even though -1 is UNRECOGNIZED's own value.
         */
        public static final class ZPFontWeightTypeVerifier
                implements com.google.protobuf.Internal.EnumVerifier {
            /**
             * One instance serves all callers, which works because the verifier holds no state.
             */
            public static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new ZPFontWeightTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return ZPFontWeightType.forNumber(number) != null;
            }
        }

        /**
         * The wire number, fixed at construction; reading it directly skips getNumber's check, so
         * for UNRECOGNIZED it yields -1 rather than throwing.
         */
        public final int value;

        /**
         * Private, as for every enum; the only instances are the constants listed above.
         */
        private ZPFontWeightType(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:ZPFontWeightType)
    }

    /**
     * Protobuf enum {@code ZPUIStateType}
     */
    public enum ZPUIStateType
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>noData = 0;</code>
         */
        noData(0),
        /**
         * <code>dataError = 1;</code>
         */
        dataError(1),
        /**
         * <code>networkError = 2;</code>
         */
        networkError(2),
        /**
         * <code>load = 3;</code>
         */
        load(3),
        /**
         * <code>custom = 4;</code>
         */
        custom(4),
        /**
         * Same role as in ZPFontWeightType: marks a number outside 0 to 4 and is never produced by
         * forNumber.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>noData = 0;</code>
         */
        public static final int noData_VALUE = 0;
        /**
         * <code>dataError = 1;</code>
         */
        public static final int dataError_VALUE = 1;
        /**
         * <code>networkError = 2;</code>
         */
        public static final int networkError_VALUE = 2;
        /**
         * <code>load = 3;</code>
         */
        public static final int load_VALUE = 3;
        /**
         * <code>custom = 4;</code>
         */
        public static final int custom_VALUE = 4;


        /**
         * Returns value for the five listed states; UNRECOGNIZED throws IllegalArgumentException,
         * so code reading a state's number must first exclude it.
         */
        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static ZPUIStateType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Listed numbers run 0 to 4 with no gaps: forNumber(4) gives custom, forNumber(5) gives
         * null.
         */
        public static ZPUIStateType forNumber(int value) {
            switch (value) {
                case 0:
                    return noData;
                case 1:
                    return dataError;
                case 2:
                    return networkError;
                case 3:
                    return load;
                case 4:
                    return custom;
                // Numbers above 4 or below 0 end here, which is also what makes the verifier
                // report them as out of range.
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<ZPUIStateType>
                internalGetValueMap() {
            return valueMap;
        }

        /**
         * Forwards to forNumber, so a number without a state yields null rather than a default.
         */
        public static final com.google.protobuf.Internal.EnumLiteMap<
                ZPUIStateType> valueMap =
                new com.google.protobuf.Internal.EnumLiteMap<ZPUIStateType>() {
                    @Override
                    public ZPUIStateType findValueByNumber(int number) {
                        return ZPUIStateType.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
                internalGetVerifier() {
            return ZPUIStateTypeVerifier.INSTANCE;
        }

        /**
         * isInRange(3) is true because 3 is load; isInRange(-1) is false although -1 belongs to
         * UNRECOGNIZED.
         */
        public static final class ZPUIStateTypeVerifier
                implements com.google.protobuf.Internal.EnumVerifier {
            public static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new ZPUIStateTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return ZPUIStateType.forNumber(number) != null;
            }
        }

        /**
         * Read directly, this gives -1 for UNRECOGNIZED without the exception getNumber throws.
         */
        public final int value;

        /**
         * Stores the number each constant above passes in.
         */
        private ZPUIStateType(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:ZPUIStateType)
    }

    /**
     * Protobuf enum {@code ZPSegmentType}
     */
    public enum ZPSegmentType
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>topNavigationBar = 0;</code>
         */
        topNavigationBar(0),
        /**
         * <code>bottomNavigationBar = 1;</code>
         */
        bottomNavigationBar(1),
        /**
         * <code>listHeader = 2;</code>
         */
        listHeader(2),
        /**
         * <code>listFooter = 3;</code>
         */
        listFooter(3),
        /**
         * <code>sectionHeader = 4;</code>
         */
        sectionHeader(4),
        /**
         * <code>sectionFooter = 5;</code>
         */
        sectionFooter(5),
        /**
         * <code>listItem = 6;</code>
         */
        listItem(6),
        /**
         * <code>container = 7;</code>
         */
        container(7),
        /**
         * <code>search = 8;</code>
         */
        search(8),
        /**
         * <code>keyboardAccessoryView = 9;</code>
         */
        keyboardAccessoryView(9),
        /**
         * <code>collapsingHeader = 10;</code>
         */
        collapsingHeader(10),
        /**
         * <code>floatingHeader = 11;</code>
         */
        floatingHeader(11),
        /**
         * Covers numbers beyond 11 or below 0; getNumber refuses it, and forNumber returns null
         * for such numbers instead of this constant.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>topNavigationBar = 0;</code>
         */
        public static final int topNavigationBar_VALUE = 0;
        /**
         * <code>bottomNavigationBar = 1;</code>
         */
        public static final int bottomNavigationBar_VALUE = 1;
        /**
         * <code>listHeader = 2;</code>
         */
        public static final int listHeader_VALUE = 2;
        /**
         * <code>listFooter = 3;</code>
         */
        public static final int listFooter_VALUE = 3;
        /**
         * <code>sectionHeader = 4;</code>
         */
        public static final int sectionHeader_VALUE = 4;
        /**
         * <code>sectionFooter = 5;</code>
         */
        public static final int sectionFooter_VALUE = 5;
        /**
         * <code>listItem = 6;</code>
         */
        public static final int listItem_VALUE = 6;
        /**
         * <code>container = 7;</code>
         */
        public static final int container_VALUE = 7;
        /**
         * <code>search = 8;</code>
         */
        public static final int search_VALUE = 8;
        /**
         * <code>keyboardAccessoryView = 9;</code>
         */
        public static final int keyboardAccessoryView_VALUE = 9;
        /**
         * <code>collapsingHeader = 10;</code>
         */
        public static final int collapsingHeader_VALUE = 10;
        /**
         * <code>floatingHeader = 11;</code>
         */
        public static final int floatingHeader_VALUE = 11;


        /**
         * Same contract as the other enums here: the number for a listed segment, an
         * IllegalArgumentException for UNRECOGNIZED.
         */
        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static ZPSegmentType valueOf(int value) {
            // Kept only as an alias of forNumber.
            return forNumber(value);
        }

        /**
         * Twelve listed numbers, 0 to 11 in order: forNumber(10) gives collapsingHeader,
         * forNumber(12) gives null.
         */
        public static ZPSegmentType forNumber(int value) {
            switch (value) {
                case 0:
                    return topNavigationBar;
                case 1:
                    return bottomNavigationBar;
                case 2:
                    return listHeader;
                case 3:
                    return listFooter;
                case 4:
                    return sectionHeader;
                case 5:
                    return sectionFooter;
                case 6:
                    return listItem;
                case 7:
                    return container;
                case 8:
                    return search;
                case 9:
                    return keyboardAccessoryView;
                // Adding a segment kind needs a new constant, a matching _VALUE field and a case
                // here; otherwise its number reads as unknown.
                case 10:
                    return collapsingHeader;
                case 11:
                    return floatingHeader;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<ZPSegmentType>
                internalGetValueMap() {
            return valueMap;
        }

        /**
         * Shared lookup that forwards to forNumber, so its answers always match the switch above.
         */
        public static final com.google.protobuf.Internal.EnumLiteMap<
                ZPSegmentType> valueMap =
                new com.google.protobuf.Internal.EnumLiteMap<ZPSegmentType>() {
                    @Override
                    public ZPSegmentType findValueByNumber(int number) {
                        return ZPSegmentType.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
                internalGetVerifier() {
            return ZPSegmentTypeVerifier.INSTANCE;
        }

        /**
         * isInRange(11) is true for floatingHeader, isInRange(12) is false.
         */
        public static final class ZPSegmentTypeVerifier
                implements com.google.protobuf.Internal.EnumVerifier {
            public static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new ZPSegmentTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return ZPSegmentType.forNumber(number) != null;
            }
        }

        /**
         * Holds the number passed to the constructor; -1 only for UNRECOGNIZED.
         */
        public final int value;

        private ZPSegmentType(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:ZPSegmentType)
    }

    /**
     * Protobuf enum {@code ZPScreenType}
     */
    public enum ZPScreenType
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>list = 0;</code>
         */
        list(0),
        /**
         * <code>grid = 1;</code>
         */
        grid(1),
        /**
         * <code>detail = 2;</code>
         */
        detail(2),
        /**
         * <code>reply = 3;</code>
         */
        reply(3),
        /**
         * <code>editList = 4;</code>
         */
        editList(4),
        /**
         * <code>chat = 5;</code>
         */
        chat(5),
        /**
         * <code>actionSheet = 6;</code>
         */
        actionSheet(6),
        /**
         * <code>alert = 7;</code>
         */
        alert(7),
        /**
         * <code>imagePicker = 8;</code>
         */
        imagePicker(8),
        /**
         * <code>documentPicker = 9;</code>
         */
        documentPicker(9),
        /**
         * <code>liveCameraPicker = 10;</code>
         */
        liveCameraPicker(10),
        /**
         * <code>liveVideoPicker = 11;</code>
         */
        liveVideoPicker(11),
        /**
         * <code>shareActivityPicker = 12;</code>
         */
        shareActivityPicker(12),
        /**
         * <code>audioPreview = 13;</code>
         */
        audioPreview(13),
        /**
         * <code>videoPreview = 14;</code>
         */
        videoPreview(14),
        /**
         * <code>imagePreview = 15;</code>
         */
        imagePreview(15),
        /**
         * <code>documentPreview = 16;</code>
         */
        documentPreview(16),
        /**
         * The placeholder for any number outside 0 to 16; forNumber never returns it, and asking
         * it for a number throws.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>list = 0;</code>
         */
        public static final int list_VALUE = 0;
        /**
         * <code>grid = 1;</code>
         */
        public static final int grid_VALUE = 1;
        /**
         * <code>detail = 2;</code>
         */
        public static final int detail_VALUE = 2;
        /**
         * <code>reply = 3;</code>
         */
        public static final int reply_VALUE = 3;
        /**
         * <code>editList = 4;</code>
         */
        public static final int editList_VALUE = 4;
        /**
         * <code>chat = 5;</code>
         */
        public static final int chat_VALUE = 5;
        /**
         * <code>actionSheet = 6;</code>
         */
        public static final int actionSheet_VALUE = 6;
        /**
         * <code>alert = 7;</code>
         */
        public static final int alert_VALUE = 7;
        /**
         * <code>imagePicker = 8;</code>
         */
        public static final int imagePicker_VALUE = 8;
        /**
         * <code>documentPicker = 9;</code>
         */
        public static final int documentPicker_VALUE = 9;
        /**
         * <code>liveCameraPicker = 10;</code>
         */
        public static final int liveCameraPicker_VALUE = 10;
        /**
         * <code>liveVideoPicker = 11;</code>
         */
        public static final int liveVideoPicker_VALUE = 11;
        /**
         * <code>shareActivityPicker = 12;</code>
         */
        public static final int shareActivityPicker_VALUE = 12;
        /**
         * <code>audioPreview = 13;</code>
         */
        public static final int audioPreview_VALUE = 13;
        /**
         * <code>videoPreview = 14;</code>
         */
        public static final int videoPreview_VALUE = 14;
        /**
         * <code>imagePreview = 15;</code>
         */
        public static final int imagePreview_VALUE = 15;
        /**
         * <code>documentPreview = 16;</code>
         */
        public static final int documentPreview_VALUE = 16;


        /**
         * Gives the screen kind's number, e.g. imagePicker returns 8; UNRECOGNIZED throws.
         */
        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static ZPScreenType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Seventeen listed numbers, 0 to 16: forNumber(16) gives documentPreview, while
         * forNumber(17) or any negative number gives null.
         */
        public static ZPScreenType forNumber(int value) {
            switch (value) {
                case 0:
                    return list;
                case 1:
                    return grid;
                case 2:
                    return detail;
                case 3:
                    return reply;
                case 4:
                    return editList;
                case 5:
                    return chat;
                case 6:
                    return actionSheet;
                case 7:
                    return alert;
                case 8:
                    return imagePicker;
                case 9:
                    return documentPicker;
                case 10:
                    return liveCameraPicker;
                case 11:
                    return liveVideoPicker;
                case 12:
                    return shareActivityPicker;
                case 13:
                    return audioPreview;
                case 14:
                    return videoPreview;
                case 15:
                    return imagePreview;
                case 16:
                    return documentPreview;
                // The null from this branch is what both valueMap and the verifier pass on for
                // unknown screen numbers.
                default:
                    return null;
            }
        }

        /**
         * Exposes the shared lookup below to the protobuf runtime.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<ZPScreenType>
                internalGetValueMap() {
            return valueMap;
        }

        public static final com.google.protobuf.Internal.EnumLiteMap<
                ZPScreenType> valueMap =
                new com.google.protobuf.Internal.EnumLiteMap<ZPScreenType>() {
                    @Override
                    public ZPScreenType findValueByNumber(int number) {
                        return ZPScreenType.forNumber(number);
                    }
                };

        /**
         * Returns the single verifier instance declared below.
         */
        public static com.google.protobuf.Internal.EnumVerifier
                internalGetVerifier() {
            return ZPScreenTypeVerifier.INSTANCE;
        }

        /**
         * Range check built on forNumber: isInRange(0) is true for list, isInRange(17) is false.
         */
        public static final class ZPScreenTypeVerifier
                implements com.google.protobuf.Internal.EnumVerifier {
            public static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new ZPScreenTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return ZPScreenType.forNumber(number) != null;
            }
        }

        /**
         * Public and final, so it cannot change after construction; for UNRECOGNIZED it is -1.
         */
        public final int value;

        /**
         * Each constant above supplies its number here.
         */
        private ZPScreenType(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:ZPScreenType)
    }


    // @@protoc_insertion_point(outer_class_scope)
}
