/*
 * Declares an empty public class with no fields or methods.
 */
package com.nx.assist.log.widget;

public class ConsoleView{
}
