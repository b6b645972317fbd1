/*
 * Declares no members; ScrollGestureListener's constructor takes one as its second parameter.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

class Placeholder {
}
