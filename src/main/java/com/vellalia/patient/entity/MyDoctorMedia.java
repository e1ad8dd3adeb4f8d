/*
 * An empty Serializable type with no fields or methods.
 */
package com.vellalia.patient.entity;

import java.io.Serializable;

public class MyDoctorMedia implements Serializable {
}
