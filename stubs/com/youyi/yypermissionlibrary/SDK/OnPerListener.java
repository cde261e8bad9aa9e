/*
 * Stand-in for the maker's permission callback (com.youyi.yypermissionlibrary), which is not
 * served.
 */
package com.youyi.yypermissionlibrary.SDK;

public interface OnPerListener {
    void result(boolean isOpen, String permission);
}
