package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform consent SDK, which no registry here serves: a consent form error.
 */
public class FormError {
}
