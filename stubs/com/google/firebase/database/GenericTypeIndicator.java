package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's type capture (the database is not used here): the
 * subclass only records a generic type.
 */
public abstract class GenericTypeIndicator<T> {
}
