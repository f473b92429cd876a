package app.di.component;

/**
 * The AppComponent constructor's builder argument; App builds the component directly and passes
 * null, so it holds nothing.
 */
public final class AppComponentBuilder {
}
