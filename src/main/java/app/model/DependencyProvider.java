package app.model;

import oblanex.e0_2;
import oblanex.g0_2;
import oblanex.k1_2;
import oblanex.p0_2;
import oblanex.r_2;
import oblanex.u_2;
import oblanex.x1_2;
import oblanex.y0_2;
import o4.m_2;
import o4.n_2;
import o4.o_2;

/**
 * Factory that pulls every dependency from its provider on each a() call, even though only four
 * are passed on.
 */
public final class DependencyProvider implements o_2 {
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

   public DependencyProvider(o_2 balanceSource, g0_2 priceSource, g0_2 rateSource, o_2 sessionSource, o_2 accountSource, o_2 walletSource, o_2 cardSource, o_2 settingsSource, o_2 configSource, o_2 helperSource) {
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
   public final Object a() {
      Object balance = ((o_2)this.balanceSource).a();
      // Price and settings are wrapped lazily, so their providers run only when x1_2 first asks
      // for them.
      m_2 priceLazy = n_2.b((o_2)this.priceSource);
      Object rate = ((o_2)this.rateSource).a();
      q4.a session = (q4.a)((o_2)this.sessionSource).a();
      Object account = ((o_2)this.accountSource).a();
      Object wallet = ((o_2)this.walletSource).a();
      Object card = ((o_2)this.cardSource).a();
      m_2 settingsLazy = n_2.b((o_2)this.settingsSource);
      l4.c_2 config = (l4.c_2)((o_2)this.configSource).a();
      Object helper = ((o_2)this.helperSource).a();
      Object sharedValue = x1_2.e;
      // These casts fail early with a ClassCastException if a provider returns the wrong type,
      // although most of the results go unused.
      u_2 typedBalance = (u_2)balance;
      r_2 typedRate = (r_2)rate;
      y0_2 typedAccount = (y0_2)account;
      p0_2 typedWallet = (p0_2)wallet;
      e0_2 typedCard = (e0_2)card;
      k1_2 typedHelper = (k1_2)helper;
      // A new x1_2 is built on every call, so the result is never shared between callers.
      return new x1_2(typedBalance, priceLazy, typedRate, settingsLazy);
   }
}
