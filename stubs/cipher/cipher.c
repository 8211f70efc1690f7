/*
 * Stand-in for the native library "cipher" that BaseApplication loads last in onCreate. The real
 * library is not part of this source tree and nothing in the Java code calls into it, so this one
 * is empty: it declares nothing and decodes nothing. The build compiles it with gcc for the
 * machine it runs on and puts it on java.library.path.
 */
