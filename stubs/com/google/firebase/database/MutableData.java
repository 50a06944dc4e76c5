/*
 * Stand-in for Firebase Realtime Database's transaction data (see DatabaseReference.runTransaction
 * in this folder).
 */
package com.google.firebase.database;

public class MutableData {

    private Object tree;

    MutableData(Object tree) {
        this.tree = tree;
    }

    Object getTree() {
        return tree;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.fromTree(tree, valueType);
    }

    public void setValue(Object value) {
        tree = FirebaseDatabase.toTree(value);
    }
}
