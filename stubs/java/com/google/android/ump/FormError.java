// Stand-in for Google's User Messaging Platform, which is not served: no form is ever required.
package com.google.android.ump;

public class FormError {
}
