/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.sytanix.tejianyuan;

public final class Manifest {

   
    
    public static final class permission {
        public static final String tejianyuan = "getui.permission.GetuiService.com.jyzx.tejianyuan";
    }
}
