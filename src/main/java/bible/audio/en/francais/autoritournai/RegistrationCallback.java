/*
 * Receives the server's reply to a token registration, or null on failure.
 */
package bible.audio.en.francais.autoritournai;

interface RegistrationCallback {
    void onResult(String res);
}
