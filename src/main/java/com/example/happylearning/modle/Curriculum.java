/*
 * Serializable class that declares no fields, constructors or methods.
 */
package com.example.happylearning.modle;

import java.io.Serializable;

public class Curriculum implements Serializable {
}
