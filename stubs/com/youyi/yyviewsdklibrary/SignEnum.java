/*
 * Stand-in for the maker's SignEnum (com.youyi.yyviewsdklibrary), which is not served: the apps
 * whose release signature YYSDK.isRightSign checks.
 */
package com.youyi.yyviewsdklibrary;

public enum SignEnum {
    lanvezo
}
