/*
 * Declares an empty public class with no fields or methods.
 */
package com.evtania.Adapter;

public class SportsAdapter {}
