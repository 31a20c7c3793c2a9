/*
 * Marks a field with a view id that is kept at run time, so reflection can read it.
 */
package com.zenlelin.opp.frame.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject
{
	int id();
}
