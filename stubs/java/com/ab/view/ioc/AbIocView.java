package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the com.ab library's AbIocView: marks a field that AbActivity.setAbContentView
 * fills with the view of the given id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {
	int id();
}
