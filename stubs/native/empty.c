/* Stand-in for the engine's liblua and libsocket: empty libraries under those names, so that
 * AppActivity's System.loadLibrary calls find them. The engine itself is not rebuilt. */
