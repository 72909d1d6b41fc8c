/*
 * Stand-in for Crosswalk's JavascriptInterface annotation (the Crosswalk runtime is not served):
 * marks the methods of an object added with XWalkView.addJavascriptInterface that a page may call.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JavascriptInterface {
}
