/*
 * Declares an empty class with no members and no supertype.
 */
package com.example.happylearning.activity;

public class ShareActivity{
}
