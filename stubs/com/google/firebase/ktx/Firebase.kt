// Stand-in for the Firebase Kotlin entry point (com.google.firebase.ktx.Firebase). Not the real library.
package com.google.firebase.ktx

object Firebase
