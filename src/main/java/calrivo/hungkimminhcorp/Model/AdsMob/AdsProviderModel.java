package calrivo.hungkimminhcorp.Model.AdsMob;

/**
 * An ad provider as the service reports it (a type that WebServicesRetrofix.parse maps).
 */
public class AdsProviderModel {
}
