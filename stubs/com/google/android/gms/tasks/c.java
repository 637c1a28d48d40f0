// Stand-in for Play services' OnCompleteListener (obfuscated name c): told when a task g has finished.
package com.google.android.gms.tasks;

public interface c<T> {
    void a(g<T> task);
}
