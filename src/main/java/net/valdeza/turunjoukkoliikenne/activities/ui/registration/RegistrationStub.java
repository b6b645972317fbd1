/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

class RegistrationStub {
}
