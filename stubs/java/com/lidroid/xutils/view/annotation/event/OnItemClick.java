// Replacement for xUtils' @OnItemClick, written for this app: ViewUtils.inject binds the method to the item-click listener (void m(AdapterView<?>, View, int, long)) of the views with these ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    /**
     * Only value() here; xUtils' annotation also has a parentId() member.
     */
    int[] value();
}
