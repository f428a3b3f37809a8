package com.lantalio.imsdk.core.namespace;

public class Namespace {
    /** Query parameters of the SDK's schemes. */
    public static class SchemaParam {
        public static final String QCCONSULT_NOHELLO = "nohello";
        public static final String QCCONSULT_NONOTE = "nonote";
    }
}
