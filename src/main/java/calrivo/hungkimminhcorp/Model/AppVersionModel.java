package calrivo.hungkimminhcorp.Model;

/**
 * The app version the service reports (a type that WebServicesRetrofix.parse maps).
 */
public class AppVersionModel {
}
