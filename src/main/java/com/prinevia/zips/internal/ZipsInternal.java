package com.prinevia.zips.internal;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ZipsInternal {

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }

    /**
     * Protobuf enum {@code OS}
     */
    public enum OS implements Internal.EnumLite {
        /**
         * <code>ANDROID_DEVICE = 1;</code>
         */
        ANDROID_DEVICE(1),
        /**
         * <code>IOS_DEVICE = 2;</code>
         */
        IOS_DEVICE(2),
        /**
         * <code>WINDOWS_PHONE = 3;</code>
         */
        WINDOWS_PHONE(3),
        ;

        /**
         * <code>ANDROID_DEVICE = 1;</code>
         */
        public static final int ANDROID_DEVICE_VALUE = 1;
        /**
         * <code>IOS_DEVICE = 2;</code>
         */
        public static final int IOS_DEVICE_VALUE = 2;
        /**
         * <code>WINDOWS_PHONE = 3;</code>
         */
        public static final int WINDOWS_PHONE_VALUE = 3;

        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static OS valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static OS forNumber(int value) {
            switch (value) {
                case 1:
                    return ANDROID_DEVICE;
                case 2:
                    return IOS_DEVICE;
                case 3:
                    return WINDOWS_PHONE;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<OS> internalGetValueMap() {
            return internalValueMap;
        }

        public static final Internal.EnumLiteMap<OS>
                internalValueMap =
                new Internal.EnumLiteMap<OS>() {
                    @Override
                    public OS findValueByNumber(int number) {
                        return OS.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier internalGetVerifier() {
            return OSVerifier.INSTANCE;
        }

        public static final class OSVerifier implements
                Internal.EnumVerifier {
            public static final Internal.EnumVerifier INSTANCE = new OSVerifier();

            @Override
            public boolean isInRange(int number) {
                return OS.forNumber(number) != null;
            }
        }

        public final int value;

        private OS(int value) {
            this.value = value;
        }
    }

    /**
     * Protobuf enum {@code DeviceArchitecture}
     */
    public enum DeviceArchitecture implements Internal.EnumLite {
        /**
         * <code>X86 = 1;</code>
         */
        X86(1),
        /**
         * <code>ARM = 2;</code>
         */
        ARM(2),
        /**
         * <code>ARMv7R = 3;</code>
         */
        ARMv7R(3),
        ;

        /**
         * <code>X86 = 1;</code>
         */
        public static final int X86_VALUE = 1;
        /**
         * <code>ARM = 2;</code>
         */
        public static final int ARM_VALUE = 2;
        /**
         * <code>ARMv7R = 3;</code>
         */
        public static final int ARMv7R_VALUE = 3;

        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static DeviceArchitecture valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static DeviceArchitecture forNumber(int value) {
            switch (value) {
                case 1:
                    return X86;
                case 2:
                    return ARM;
                case 3:
                    return ARMv7R;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<DeviceArchitecture> internalGetValueMap() {
            return internalValueMap;
        }

        public static final Internal.EnumLiteMap<DeviceArchitecture>
                internalValueMap =
                new Internal.EnumLiteMap<DeviceArchitecture>() {
                    @Override
                    public DeviceArchitecture findValueByNumber(int number) {
                        return DeviceArchitecture.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier internalGetVerifier() {
            return DeviceArchitectureVerifier.INSTANCE;
        }

        public static final class DeviceArchitectureVerifier implements
                Internal.EnumVerifier {
            public static final Internal.EnumVerifier INSTANCE = new DeviceArchitectureVerifier();

            @Override
            public boolean isInRange(int number) {
                return DeviceArchitecture.forNumber(number) != null;
            }
        }

        public final int value;

        private DeviceArchitecture(int value) {
            this.value = value;
        }
    }

    /**
     * Protobuf enum {@code AgentType}
     */
    public enum AgentType implements Internal.EnumLite {
        /**
         * <code>EMBEDDED = 1;</code>
         */
        EMBEDDED(1),
        /**
         * <code>ZIPS_CLIENT = 2;</code>
         */
        ZIPS_CLIENT(2),
        /**
         * <code>EXTENSION = 3;</code>
         */
        EXTENSION(3),
        /**
         * <code>DUMMY_CLIENT_4 = 4;</code>
         */
        DUMMY_CLIENT_4(4),
        /**
         * <code>DUMMY_CLIENT_5 = 5;</code>
         */
        DUMMY_CLIENT_5(5),
        ;

        /**
         * <code>EMBEDDED = 1;</code>
         */
        public static final int EMBEDDED_VALUE = 1;
        /**
         * <code>ZIPS_CLIENT = 2;</code>
         */
        public static final int ZIPS_CLIENT_VALUE = 2;
        /**
         * <code>EXTENSION = 3;</code>
         */
        public static final int EXTENSION_VALUE = 3;
        /**
         * <code>DUMMY_CLIENT_4 = 4;</code>
         */
        public static final int DUMMY_CLIENT_4_VALUE = 4;
        /**
         * <code>DUMMY_CLIENT_5 = 5;</code>
         */
        public static final int DUMMY_CLIENT_5_VALUE = 5;

        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static AgentType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static AgentType forNumber(int value) {
            switch (value) {
                case 1:
                    return EMBEDDED;
                case 2:
                    return ZIPS_CLIENT;
                case 3:
                    return EXTENSION;
                case 4:
                    return DUMMY_CLIENT_4;
                case 5:
                    return DUMMY_CLIENT_5;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<AgentType> internalGetValueMap() {
            return internalValueMap;
        }

        public static final Internal.EnumLiteMap<AgentType>
                internalValueMap =
                new Internal.EnumLiteMap<AgentType>() {
                    @Override
                    public AgentType findValueByNumber(int number) {
                        return AgentType.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier internalGetVerifier() {
            return AgentTypeVerifier.INSTANCE;
        }

        public static final class AgentTypeVerifier implements
                Internal.EnumVerifier {
            public static final Internal.EnumVerifier INSTANCE = new AgentTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return AgentType.forNumber(number) != null;
            }
        }

        public final int value;

        private AgentType(int value) {
            this.value = value;
        }
    }

    /**
     * Protobuf enum {@code NativeState}
     */
    public enum NativeState implements Internal.EnumLite {
        /**
         * DETECTION_ENGINE_RUNNING = 1;
         */
        DETECTION_ENGINE_RUNNING(1),
        /**
         * DETECTION_ENGINE_NOT_RUNNING = 2;
         */
        DETECTION_ENGINE_NOT_RUNNING(2),
        /**
         * ZDAEMON_RUNNING = 3;
         */
        ZDAEMON_RUNNING(3),
        /**
         * DETECTION_ENGINE_UPDATING = 4;
         */
        DETECTION_ENGINE_UPDATING(4),
        /**
         * DETECTION_ENGINE_FAIL_TO_START = 5;
         */
        DETECTION_ENGINE_FAIL_TO_START(5),
        ;

        /**
         * <code>DETECTION_ENGINE_RUNNING = 1;</code>
         */
        public static final int DETECTION_ENGINE_RUNNING_VALUE = 1;
        /**
         * <code>DETECTION_ENGINE_NOT_RUNNING = 2;</code>
         */
        public static final int DETECTION_ENGINE_NOT_RUNNING_VALUE = 2;
        /**
         * <code>ZDAEMON_RUNNING = 3;</code>
         */
        public static final int ZDAEMON_RUNNING_VALUE = 3;
        /**
         * <code>DETECTION_ENGINE_UPDATING = 4;</code>
         */
        public static final int DETECTION_ENGINE_UPDATING_VALUE = 4;
        /**
         * <code>DETECTION_ENGINE_FAIL_TO_START = 5;</code>
         */
        public static final int DETECTION_ENGINE_FAIL_TO_START_VALUE = 5;

        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static NativeState valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static NativeState forNumber(int value) {
            switch (value) {
                case 1:
                    return DETECTION_ENGINE_RUNNING;
                case 2:
                    return DETECTION_ENGINE_NOT_RUNNING;
                case 3:
                    return ZDAEMON_RUNNING;
                case 4:
                    return DETECTION_ENGINE_UPDATING;
                case 5:
                    return DETECTION_ENGINE_FAIL_TO_START;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<NativeState> internalGetValueMap() {
            return internalValueMap;
        }

        public static final Internal.EnumLiteMap<NativeState>
                internalValueMap =
                new Internal.EnumLiteMap<NativeState>() {
                    @Override
                    public NativeState findValueByNumber(int number) {
                        return NativeState.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier internalGetVerifier() {
            return NativeStateVerifier.INSTANCE;
        }

        public static final class NativeStateVerifier implements
                Internal.EnumVerifier {
            public static final Internal.EnumVerifier INSTANCE = new NativeStateVerifier();

            @Override
            public boolean isInRange(int number) {
                return NativeState.forNumber(number) != null;
            }
        }

        public final int value;

        private NativeState(int value) {
            this.value = value;
        }
    }


    /**
     * Protobuf enum {@code location_type}
     */
    public enum location_type implements Internal.EnumLite {
        /**
         * STREET_LEVEL = 0;
         */
        STREET_LEVEL(0),
        /**
         * CITY_LEVEL = 1;
         */
        CITY_LEVEL(1),
        /**
         * COUNTRY_STATE_LEVEL = 2;
         */
        COUNTRY_STATE_LEVEL(2),
        ;

        /**
         * <code>STREET_LEVEL = 0;</code>
         */
        public static final int STREET_LEVEL_VALUE = 0;
        /**
         * <code>CITY_LEVEL = 1;</code>
         */
        public static final int CITY_LEVEL_VALUE = 1;
        /**
         * <code>COUNTRY_STATE_LEVEL = 2;</code>
         */
        public static final int COUNTRY_STATE_LEVEL_VALUE = 2;

        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static location_type valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static location_type forNumber(int value) {
            switch (value) {
                case 0:
                    return STREET_LEVEL;
                case 1:
                    return CITY_LEVEL;
                case 2:
                    return COUNTRY_STATE_LEVEL;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<location_type> internalGetValueMap() {
            return internalValueMap;
        }

        public static final Internal.EnumLiteMap<location_type>
                internalValueMap =
                new Internal.EnumLiteMap<location_type>() {
                    @Override
                    public location_type findValueByNumber(int number) {
                        return location_type.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier internalGetVerifier() {
            return location_typeVerifier.INSTANCE;
        }

        public static final class location_typeVerifier implements
                Internal.EnumVerifier {
            public static final Internal.EnumVerifier INSTANCE = new location_typeVerifier();

            @Override
            public boolean isInRange(int number) {
                return location_type.forNumber(number) != null;
            }
        }

        public final int value;

        private location_type(int value) {
            this.value = value;
        }
    }

    /**
     * Protobuf enum {@code file_type}
     */
    public enum file_type implements Internal.EnumLite {
        /**
         * ZEE = 0;
         */
        ZEE(0),
        /**
         * BIN = 1;
         */
        BIN(1),
        ;

        /**
         * <code>ZEE = 0;</code>
         */
        public static final int ZEE_VALUE = 0;
        /**
         * <code>BIN = 1;</code>
         */
        public static final int BIN_VALUE = 1;

        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static file_type valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static file_type forNumber(int value) {
            switch (value) {
                case 0:
                    return ZEE;
                case 1:
                    return BIN;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<file_type> internalGetValueMap() {
            return internalValueMap;
        }

        public static final Internal.EnumLiteMap<file_type>
                internalValueMap =
                new Internal.EnumLiteMap<file_type>() {
                    @Override
                    public file_type findValueByNumber(int number) {
                        return file_type.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier internalGetVerifier() {
            return file_typeVerifier.INSTANCE;
        }

        public static final class file_typeVerifier implements
                Internal.EnumVerifier {
            public static final Internal.EnumVerifier INSTANCE = new file_typeVerifier();

            @Override
            public boolean isInRange(int number) {
                return file_type.forNumber(number) != null;
            }
        }

        public final int value;

        private file_type(int value) {
            this.value = value;
        }
    }

    /**
     * Protobuf enum {@code scan_categories}
     */
    public enum scan_categories implements Internal.EnumLite {
        /**
         * CATEGORY_DOWNLOADED = 0;
         */
        CATEGORY_DOWNLOADED(0),
        /**
         * CATEGORY_INSTALLED = 1;
         */
        CATEGORY_INSTALLED(1),
        ;

        /**
         * <code>CATEGORY_DOWNLOADED = 0;</code>
         */
        public static final int CATEGORY_DOWNLOADED_VALUE = 0;
        /**
         * <code>CATEGORY_INSTALLED = 1;</code>
         */
        public static final int CATEGORY_INSTALLED_VALUE = 1;

        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static scan_categories valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static scan_categories forNumber(int value) {
            switch (value) {
                case 0:
                    return CATEGORY_DOWNLOADED;
                case 1:
                    return CATEGORY_INSTALLED;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<scan_categories> internalGetValueMap() {
            return internalValueMap;
        }

        public static final Internal.EnumLiteMap<scan_categories>
                internalValueMap =
                new Internal.EnumLiteMap<scan_categories>() {
                    @Override
                    public scan_categories findValueByNumber(int number) {
                        return scan_categories.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier internalGetVerifier() {
            return scan_categoriesVerifier.INSTANCE;
        }

        public static final class scan_categoriesVerifier implements
                Internal.EnumVerifier {
            public static final Internal.EnumVerifier INSTANCE = new scan_categoriesVerifier();

            @Override
            public boolean isInRange(int number) {
                return scan_categories.forNumber(number) != null;
            }
        }

        public final int value;

        private scan_categories(int value) {
            this.value = value;
        }
    }

    public interface zIPSEventOrBuilder extends
            MessageLiteOrBuilder {
        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    /**
     * Protobuf type {@code zIPSEvent}
     */
    public  static final class zIPSEvent extends
            GeneratedMessageLite<
                    zIPSEvent, zIPSEvent.Builder> implements
            zIPSEventOrBuilder {

        public static zIPSEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }


        /**
         * Protobuf type {@code zIPSEvent}
         */
        public  static final class Builder extends
                GeneratedMessageLite.Builder<zIPSEvent, zIPSEvent.Builder> implements
                zIPSEventOrBuilder {
            // Construct using ZipsInternal.zIPSEvent.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }

        @Override
        public final Object dynamicMethod(

                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new zIPSEvent();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\0", null);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Needs to be volatile due to the double-checked locking idiom.
                    Parser<zIPSEvent>
                            parser = PARSER;
                    if (parser == null) {
                        synchronized (zIPSEvent.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new GeneratedMessageLite.DefaultInstanceBasedParser<zIPSEvent>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        public static final zIPSEvent DEFAULT_INSTANCE;

        static {
            zIPSEvent defaultInstance = new zIPSEvent();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    zIPSEvent.class, defaultInstance);
        }

        public static zIPSEvent parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static zIPSEvent parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static zIPSEvent parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static zIPSEvent parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static zIPSEvent parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static zIPSEvent parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static zIPSEvent parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static zIPSEvent parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static zIPSEvent parseFrom(
                CodedInputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static zIPSEvent parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static zIPSEvent parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static zIPSEvent parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Builder newBuilder()  {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(zIPSEvent prototype)  {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<zIPSEvent> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static volatile Parser<zIPSEvent> PARSER;
    }

    public interface zIPSCommandOrBuilder extends
            MessageLiteOrBuilder {
        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    /**
     * Protobuf type {@code zIPSCommand}
     */
    public  static final class zIPSCommand extends
            GeneratedMessageLite<
                    zIPSCommand, zIPSCommand.Builder> implements
            zIPSCommandOrBuilder {

        public static zIPSCommand getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }


        /**
         * Protobuf type {@code zIPSCommand}
         */
        public  static final class Builder extends
                GeneratedMessageLite.Builder<zIPSCommand, zIPSCommand.Builder> implements
                zIPSCommandOrBuilder {
            // Construct using ZipsInternal.zIPSCommand.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }

        @Override
        public final Object dynamicMethod(

                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new zIPSCommand();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\0", null);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Needs to be volatile due to the double-checked locking idiom.
                    Parser<zIPSCommand>
                            parser = PARSER;
                    if (parser == null) {
                        synchronized (zIPSCommand.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new GeneratedMessageLite.DefaultInstanceBasedParser<zIPSCommand>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        public static final zIPSCommand DEFAULT_INSTANCE;

        static {
            zIPSCommand defaultInstance = new zIPSCommand();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    zIPSCommand.class, defaultInstance);
        }

        public static zIPSCommand parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static zIPSCommand parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static zIPSCommand parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static zIPSCommand parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static zIPSCommand parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static zIPSCommand parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static zIPSCommand parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static zIPSCommand parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static zIPSCommand parseFrom(
                CodedInputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static zIPSCommand parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static zIPSCommand parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static zIPSCommand parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Builder newBuilder()  {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(zIPSCommand prototype)  {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<zIPSCommand> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static volatile Parser<zIPSCommand> PARSER;
    }

    public interface ApkInformationOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>optional bool is_malware = 1;</code>
         *
         * @return Whether the isMalware field is set.
         */
        boolean hasIsMalware();

        /**
         * <code>optional bool is_malware = 1;</code>
         *
         * @return The isMalware.
         */
        boolean getIsMalware();

        /**
         * <code>optional string malware_name = 2;</code>
         *
         * @return Whether the malwareName field is set.
         */
        boolean hasMalwareName();

        /**
         * <code>optional string malware_name = 2;</code>
         *
         * @return The malwareName.
         */
        String getMalwareName();

        /**
         * <code>optional string malware_name = 2;</code>
         *
         * @return The bytes for malwareName.
         */
        ByteString
        getMalwareNameBytes();

        /**
         * <code>optional string apk_hash = 3;</code>
         *
         * @return Whether the apkHash field is set.
         */
        boolean hasApkHash();

        /**
         * <code>optional string apk_hash = 3;</code>
         *
         * @return The apkHash.
         */
        String getApkHash();

        /**
         * <code>optional string apk_hash = 3;</code>
         *
         * @return The bytes for apkHash.
         */
        ByteString
        getApkHashBytes();

        /**
         * <code>optional int32 application_risk_scale = 4;</code>
         *
         * @return Whether the applicationRiskScale field is set.
         */
        boolean hasApplicationRiskScale();

        /**
         * <code>optional int32 application_risk_scale = 4;</code>
         *
         * @return The applicationRiskScale.
         */
        int getApplicationRiskScale();

        /**
         * <code>optional scan_categories apk_source = 5;</code>
         *
         * @return Whether the apkSource field is set.
         */
        boolean hasApkSource();

        /**
         * <code>optional scan_categories apk_source = 5;</code>
         *
         * @return The apkSource.
         */
        scan_categories getApkSource();

        /**
         * <code>optional string apk_package_name = 6;</code>
         *
         * @return Whether the apkPackageName field is set.
         */
        boolean hasApkPackageName();

        /**
         * <code>optional string apk_package_name = 6;</code>
         *
         * @return The apkPackageName.
         */
        String getApkPackageName();

        /**
         * <code>optional string apk_package_name = 6;</code>
         *
         * @return The bytes for apkPackageName.
         */
        ByteString
        getApkPackageNameBytes();

        /**
         * <code>optional string apk_path = 7;</code>
         *
         * @return Whether the apkPath field is set.
         */
        boolean hasApkPath();

        /**
         * <code>optional string apk_path = 7;</code>
         *
         * @return The apkPath.
         */
        String getApkPath();

        /**
         * <code>optional string apk_path = 7;</code>
         *
         * @return The bytes for apkPath.
         */
        ByteString
        getApkPathBytes();

        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    /**
     * Protobuf type {@code ApkInformation}
     */
    public  static final class ApkInformation extends
            GeneratedMessageLite<
                    ApkInformation, ApkInformation.Builder> implements
            ApkInformationOrBuilder {
        private ApkInformation() {
            malwareName_ = "";
            apkHash_ = "";
            applicationRiskScale_ = 0;
            apkSource_ = 0;
            apkPackageName_ = "";
            apkPath_ = "";
        }

        public static ApkInformation getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public int bitField0_;
        public static final int IS_MALWARE_FIELD_NUMBER = 1;
        public boolean isMalware_;

        /**
         * <code>optional bool is_malware = 1;</code>
         *
         * @return Whether the isMalware field is set.
         */
        @Override
        public boolean hasIsMalware() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * <code>optional bool is_malware = 1;</code>
         *
         * @return The isMalware.
         */
        @Override
        public boolean getIsMalware() {
            return isMalware_;
        }

        /**
         * <code>optional bool is_malware = 1;</code>
         *
         * @param value The isMalware to set.
         */
        private void setIsMalware(boolean value) {
            bitField0_ |= 0x00000001;
            isMalware_ = value;
        }

        /**
         * <code>optional bool is_malware = 1;</code>
         */
        private void clearIsMalware() {
            bitField0_ &= ~0x00000001;
            isMalware_ = false;
        }

        public static final int MALWARE_NAME_FIELD_NUMBER = 2;
        public String malwareName_;

        /**
         * <code>optional string malware_name = 2;</code>
         *
         * @return Whether the malwareName field is set.
         */
        @Override
        public boolean hasMalwareName() {
            return ((bitField0_ & 0x00000002) != 0);
        }

        /**
         * <code>optional string malware_name = 2;</code>
         *
         * @return The malwareName.
         */
        @Override
        public String getMalwareName() {
            return malwareName_;
        }

        /**
         * <code>optional string malware_name = 2;</code>
         *
         * @return The bytes for malwareName.
         */
        @Override
        public ByteString
        getMalwareNameBytes() {
            return ByteString.copyFromUtf8(malwareName_);
        }

        /**
         * <code>optional string malware_name = 2;</code>
         *
         * @param value The malwareName to set.
         */
        private void setMalwareName(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000002;
            malwareName_ = value;
        }

        /**
         * <code>optional string malware_name = 2;</code>
         */
        private void clearMalwareName() {
            bitField0_ &= ~0x00000002;
            malwareName_ = getDefaultInstance().getMalwareName();
        }

        /**
         * <code>optional string malware_name = 2;</code>
         *
         * @param value The bytes for malwareName to set.
         */
        private void setMalwareNameBytes(
                ByteString value) {
            malwareName_ = value.toStringUtf8();
            bitField0_ |= 0x00000002;
        }

        public static final int APK_HASH_FIELD_NUMBER = 3;
        public String apkHash_;

        /**
         * <code>optional string apk_hash = 3;</code>
         *
         * @return Whether the apkHash field is set.
         */
        @Override
        public boolean hasApkHash() {
            return ((bitField0_ & 0x00000004) != 0);
        }

        /**
         * <code>optional string apk_hash = 3;</code>
         *
         * @return The apkHash.
         */
        @Override
        public String getApkHash() {
            return apkHash_;
        }

        /**
         * <code>optional string apk_hash = 3;</code>
         *
         * @return The bytes for apkHash.
         */
        @Override
        public ByteString
        getApkHashBytes() {
            return ByteString.copyFromUtf8(apkHash_);
        }

        /**
         * <code>optional string apk_hash = 3;</code>
         *
         * @param value The apkHash to set.
         */
        private void setApkHash(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000004;
            apkHash_ = value;
        }

        /**
         * <code>optional string apk_hash = 3;</code>
         */
        private void clearApkHash() {
            bitField0_ &= ~0x00000004;
            apkHash_ = getDefaultInstance().getApkHash();
        }

        /**
         * <code>optional string apk_hash = 3;</code>
         *
         * @param value The bytes for apkHash to set.
         */
        private void setApkHashBytes(
                ByteString value) {
            apkHash_ = value.toStringUtf8();
            bitField0_ |= 0x00000004;
        }

        public static final int APPLICATION_RISK_SCALE_FIELD_NUMBER = 4;
        public int applicationRiskScale_;

        /**
         * <code>optional int32 application_risk_scale = 4;</code>
         *
         * @return Whether the applicationRiskScale field is set.
         */
        @Override
        public boolean hasApplicationRiskScale() {
            return ((bitField0_ & 0x00000008) != 0);
        }

        /**
         * <code>optional int32 application_risk_scale = 4;</code>
         *
         * @return The applicationRiskScale.
         */
        @Override
        public int getApplicationRiskScale() {
            return applicationRiskScale_;
        }

        /**
         * <code>optional int32 application_risk_scale = 4;</code>
         *
         * @param value The applicationRiskScale to set.
         */
        private void setApplicationRiskScale(int value) {
            bitField0_ |= 0x00000008;
            applicationRiskScale_ = value;
        }

        /**
         * <code>optional int32 application_risk_scale = 4;</code>
         */
        private void clearApplicationRiskScale() {
            bitField0_ &= ~0x00000008;
            applicationRiskScale_ = 0;
        }

        public static final int APK_SOURCE_FIELD_NUMBER = 5;
        public int apkSource_;

        /**
         * <code>optional scan_categories apk_source = 5;</code>
         *
         * @return Whether the apkSource field is set.
         */
        @Override
        public boolean hasApkSource() {
            return ((bitField0_ & 0x00000010) != 0);
        }

        /**
         * <code>optional scan_categories apk_source = 5;</code>
         *
         * @return The apkSource.
         */
        @Override
        public scan_categories getApkSource() {
            scan_categories result = scan_categories.forNumber(apkSource_);
            return result == null ? scan_categories.CATEGORY_DOWNLOADED : result;
        }

        /**
         * <code>optional scan_categories apk_source = 5;</code>
         *
         * @param value The apkSource to set.
         */
        private void setApkSource(scan_categories value) {
            apkSource_ = value.getNumber();
            bitField0_ |= 0x00000010;
        }

        /**
         * <code>optional scan_categories apk_source = 5;</code>
         */
        private void clearApkSource() {
            bitField0_ &= ~0x00000010;
            apkSource_ = 0;
        }

        public static final int APK_PACKAGE_NAME_FIELD_NUMBER = 6;
        public String apkPackageName_;

        /**
         * <code>optional string apk_package_name = 6;</code>
         *
         * @return Whether the apkPackageName field is set.
         */
        @Override
        public boolean hasApkPackageName() {
            return ((bitField0_ & 0x00000020) != 0);
        }

        /**
         * <code>optional string apk_package_name = 6;</code>
         *
         * @return The apkPackageName.
         */
        @Override
        public String getApkPackageName() {
            return apkPackageName_;
        }

        /**
         * <code>optional string apk_package_name = 6;</code>
         *
         * @return The bytes for apkPackageName.
         */
        @Override
        public ByteString
        getApkPackageNameBytes() {
            return ByteString.copyFromUtf8(apkPackageName_);
        }

        /**
         * <code>optional string apk_package_name = 6;</code>
         *
         * @param value The apkPackageName to set.
         */
        private void setApkPackageName(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000020;
            apkPackageName_ = value;
        }

        /**
         * <code>optional string apk_package_name = 6;</code>
         */
        private void clearApkPackageName() {
            bitField0_ &= ~0x00000020;
            apkPackageName_ = getDefaultInstance().getApkPackageName();
        }

        /**
         * <code>optional string apk_package_name = 6;</code>
         *
         * @param value The bytes for apkPackageName to set.
         */
        private void setApkPackageNameBytes(
                ByteString value) {
            apkPackageName_ = value.toStringUtf8();
            bitField0_ |= 0x00000020;
        }

        public static final int APK_PATH_FIELD_NUMBER = 7;
        public String apkPath_;

        /**
         * <code>optional string apk_path = 7;</code>
         *
         * @return Whether the apkPath field is set.
         */
        @Override
        public boolean hasApkPath() {
            return ((bitField0_ & 0x00000040) != 0);
        }

        /**
         * <code>optional string apk_path = 7;</code>
         *
         * @return The apkPath.
         */
        @Override
        public String getApkPath() {
            return apkPath_;
        }

        /**
         * <code>optional string apk_path = 7;</code>
         *
         * @return The bytes for apkPath.
         */
        @Override
        public ByteString
        getApkPathBytes() {
            return ByteString.copyFromUtf8(apkPath_);
        }

        /**
         * <code>optional string apk_path = 7;</code>
         *
         * @param value The apkPath to set.
         */
        private void setApkPath(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000040;
            apkPath_ = value;
        }

        /**
         * <code>optional string apk_path = 7;</code>
         */
        private void clearApkPath() {
            bitField0_ &= ~0x00000040;
            apkPath_ = getDefaultInstance().getApkPath();
        }

        /**
         * <code>optional string apk_path = 7;</code>
         *
         * @param value The bytes for apkPath to set.
         */
        private void setApkPathBytes(
                ByteString value) {
            apkPath_ = value.toStringUtf8();
            bitField0_ |= 0x00000040;
        }

        public static ApkInformation parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ApkInformation parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ApkInformation parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ApkInformation parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ApkInformation parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ApkInformation parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ApkInformation parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ApkInformation parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ApkInformation parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static ApkInformation parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ApkInformation parseFrom(
                CodedInputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ApkInformation parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder()  {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(ApkInformation prototype)  {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code ApkInformation}
         */
        public  static final class Builder extends
                GeneratedMessageLite.Builder<
                        ApkInformation, ApkInformation.Builder> implements
                ApkInformationOrBuilder {
            // Construct using ZipsInternal.ApkInformation.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>optional bool is_malware = 1;</code>
             *
             * @return Whether the isMalware field is set.
             */
            @Override
            public boolean hasIsMalware() {
                return instance.hasIsMalware();
            }

            /**
             * <code>optional bool is_malware = 1;</code>
             *
             * @return The isMalware.
             */
            @Override
            public boolean getIsMalware() {
                return instance.getIsMalware();
            }

            public Builder setIsMalware(boolean value) {
                copyOnWrite();
                instance.setIsMalware(value);
                return this;
            }

            public Builder clearIsMalware() {
                copyOnWrite();
                instance.clearIsMalware();
                return this;
            }


            /**
             * <code>optional string malware_name = 2;</code>
             *
             * @return Whether the malwareName field is set.
             */
            @Override
            public boolean hasMalwareName() {
                return instance.hasMalwareName();
            }

            /**
             * <code>optional string malware_name = 2;</code>
             *
             * @return The malwareName.
             */
            @Override
            public String getMalwareName() {
                return instance.getMalwareName();
            }

            @Override
            public ByteString
            getMalwareNameBytes() {
                return instance.getMalwareNameBytes();
            }

            public Builder setMalwareName(String value) {
                copyOnWrite();
                instance.setMalwareName(value);
                return this;
            }

            public Builder clearMalwareName() {
                copyOnWrite();
                instance.clearMalwareName();
                return this;
            }

            public Builder setMalwareNameBytes(ByteString value) {
                copyOnWrite();
                instance.setMalwareNameBytes(value);
                return this;
            }


            /**
             * <code>optional string apk_hash = 3;</code>
             *
             * @return Whether the apkHash field is set.
             */
            @Override
            public boolean hasApkHash() {
                return instance.hasApkHash();
            }

            /**
             * <code>optional string apk_hash = 3;</code>
             *
             * @return The apkHash.
             */
            @Override
            public String getApkHash() {
                return instance.getApkHash();
            }

            @Override
            public ByteString
            getApkHashBytes() {
                return instance.getApkHashBytes();
            }

            public Builder setApkHash(String value) {
                copyOnWrite();
                instance.setApkHash(value);
                return this;
            }

            public Builder clearApkHash() {
                copyOnWrite();
                instance.clearApkHash();
                return this;
            }

            public Builder setApkHashBytes(ByteString value) {
                copyOnWrite();
                instance.setApkHashBytes(value);
                return this;
            }


            /**
             * <code>optional int32 application_risk_scale = 4;</code>
             *
             * @return Whether the applicationRiskScale field is set.
             */
            @Override
            public boolean hasApplicationRiskScale() {
                return instance.hasApplicationRiskScale();
            }

            /**
             * <code>optional int32 application_risk_scale = 4;</code>
             *
             * @return The applicationRiskScale.
             */
            @Override
            public int getApplicationRiskScale() {
                return instance.getApplicationRiskScale();
            }

            public Builder setApplicationRiskScale(int value) {
                copyOnWrite();
                instance.setApplicationRiskScale(value);
                return this;
            }

            public Builder clearApplicationRiskScale() {
                copyOnWrite();
                instance.clearApplicationRiskScale();
                return this;
            }


            @Override
            public boolean hasApkSource() {
                return instance.hasApkSource();
            }

            @Override
            public scan_categories getApkSource() {
                return instance.getApkSource();
            }

            public Builder setApkSource(scan_categories value) {
                copyOnWrite();
                instance.setApkSource(value);
                return this;
            }

            public Builder clearApkSource() {
                copyOnWrite();
                instance.clearApkSource();
                return this;
            }

            @Override
            public boolean hasApkPackageName() {
                return instance.hasApkPackageName();
            }

            @Override
            public String getApkPackageName() {
                return instance.getApkPackageName();
            }

            @Override
            public ByteString
            getApkPackageNameBytes() {
                return instance.getApkPackageNameBytes();
            }

            public Builder setApkPackageName(String value) {
                copyOnWrite();
                instance.setApkPackageName(value);
                return this;
            }

            public Builder clearApkPackageName() {
                copyOnWrite();
                instance.clearApkPackageName();
                return this;
            }

            public Builder setApkPackageNameBytes(ByteString value) {
                copyOnWrite();
                instance.setApkPackageNameBytes(value);
                return this;
            }

            @Override
            public boolean hasApkPath() {
                return instance.hasApkPath();
            }

            @Override
            public String getApkPath() {
                return instance.getApkPath();
            }

            @Override
            public ByteString
            getApkPathBytes() {
                return instance.getApkPathBytes();
            }

            public Builder setApkPath(String value) {
                copyOnWrite();
                instance.setApkPath(value);
                return this;
            }

            public Builder clearApkPath() {
                copyOnWrite();
                instance.clearApkPath();
                return this;
            }

            public Builder setApkPathBytes(ByteString value) {
                copyOnWrite();
                instance.setApkPathBytes(value);
                return this;
            }
        }

        @Override
        public final Object dynamicMethod(

                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ApkInformation();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    // Field names are looked up reflectively by the message schema.
                    Object[] objects = {"bitField0_", "isMalware_", "malwareName_", "apkHash_", "applicationRiskScale_",
                            "apkSource_", scan_categories.internalGetVerifier(), "apkPackageName_", "apkPath_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0007\0\u0001\u0001\u0007\u0007\0\0\0\u0001\u1007\0\u0002\u1008\u0001\u0003\u1008\u0002\u0004\u1004\u0003\u0005\u100c\u0004\u0006\u1008\u0005\u0007\u1008\u0006",
                            objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Needs to be volatile due to the double-checked locking idiom.
                    Parser<ApkInformation>
                            parser = PARSER;
                    if (parser == null) {
                        synchronized (ApkInformation.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new GeneratedMessageLite.DefaultInstanceBasedParser<ApkInformation>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        public static final ApkInformation DEFAULT_INSTANCE;

        static {
            ApkInformation defaultInstance = new ApkInformation();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    ApkInformation.class, defaultInstance);
        }

        public static Parser<ApkInformation> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static volatile Parser<ApkInformation> PARSER;
    }
}
