/*
 * Gives ArrayList of String its own named type, adding no members.
 */
package com.quanovia.quanovia.utils;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {}
