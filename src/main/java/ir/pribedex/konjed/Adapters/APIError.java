/*
 * Declares an empty class with no fields or methods.
 */
package ir.pribedex.konjed.Adapters;

public class APIError {
}
