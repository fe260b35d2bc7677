/*
 * Empty class with no fields or methods.
 */
package com.lanvaro.v900.ui.widget;

public class MappingItem {
}
