/*
 * Dagger provider whose get() reads ten sources on every call and wraps the price and settings
 * sources in memoizing Lazy handles. It then builds a new x1_2 from the balance value, the price
 * handle, the rate value and the settings handle.
 */
package app.model;

import oblanex.e0_2;
import oblanex.k1_2;
import oblanex.p0_2;
import oblanex.r_2;
import oblanex.u_2;
import oblanex.x1_2;
import oblanex.y0_2;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory that pulls every dependency from its provider on each get() call, even though only four
 * are passed on.
 */
public final class DependencyProvider implements Provider<Object> {
   /**
    * Sources are held as Object and cast back to Provider in get(). The constructor's parameter
    * types make those casts hold, since dagger's Factory extends Provider.
    */
   public final Object balanceSource;
   public final Object priceSource;
   public final Object rateSource;
   public final Object sessionSource;
   public final Object accountSource;
   public final Object walletSource;
   public final Object cardSource;
   public final Object settingsSource;
   public final Object configSource;
   public final Object helperSource;

   public DependencyProvider(Provider<?> balanceSource, Factory<?> priceSource, Factory<?> rateSource, Provider<?> sessionSource, Provider<?> accountSource, Provider<?> walletSource, Provider<?> cardSource, Provider<?> settingsSource, Provider<?> configSource, Provider<?> helperSource) {
      this.balanceSource = balanceSource;
      this.priceSource = priceSource;
      this.rateSource = rateSource;
      this.sessionSource = sessionSource;
      this.accountSource = accountSource;
      this.walletSource = walletSource;
      this.cardSource = cardSource;
      this.settingsSource = settingsSource;
      this.configSource = configSource;
      this.helperSource = helperSource;
   }

   @Override
   public final Object get() {
      Object balance = ((Provider<?>)this.balanceSource).get();
      // DoubleCheck.lazy defers the provider's get() until the first Lazy.get() and caches that
      // result. Each call of this get() creates a fresh Lazy, so the cache lasts only as long as
      // the returned x1_2 holds it.
      Lazy<Object> priceLazy = DoubleCheck.lazy((Provider<Object>)this.priceSource);
      Object rate = ((Provider<?>)this.rateSource).get();
      q4.a session = (q4.a)((Provider<?>)this.sessionSource).get();
      Object account = ((Provider<?>)this.accountSource).get();
      Object wallet = ((Provider<?>)this.walletSource).get();
      Object card = ((Provider<?>)this.cardSource).get();
      Lazy<Object> settingsLazy = DoubleCheck.lazy((Provider<Object>)this.settingsSource);
      l4.c_2 config = (l4.c_2)((Provider<?>)this.configSource).get();
      Object helper = ((Provider<?>)this.helperSource).get();
      // These casts check the runtime type of each fetched value; a provider yielding another type
      // throws ClassCastException here.
      u_2 typedBalance = (u_2)balance;
      r_2 typedRate = (r_2)rate;
      y0_2 typedAccount = (y0_2)account;
      p0_2 typedWallet = (p0_2)wallet;
      e0_2 typedCard = (e0_2)card;
      k1_2 typedHelper = (k1_2)helper;
      // A new x1_2 is constructed on every call; nothing here reuses an earlier instance.
      return new x1_2(typedBalance, priceLazy, typedRate, settingsLazy);
   }
}
