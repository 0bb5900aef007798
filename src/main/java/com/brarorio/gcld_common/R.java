package com.brarorio.gcld_common;

public final class R
{
    public final static class drawable
    {
        public static final int ic_launcher = 0x7f020000;
    }
    
    public final static class string
    {
        public static final int app_name = 0x7f08007b;
    }
    
    public final static class style
    {
        public static final int AppBaseTheme = 0x7f09000f;
        public static final int AppTheme = 0x7f090010;
    }

}
