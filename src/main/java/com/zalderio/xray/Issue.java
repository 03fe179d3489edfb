/*
 * Declares an empty issue type with no fields or behavior.
 */
package com.zalderio.xray;

public class Issue 
{
}
