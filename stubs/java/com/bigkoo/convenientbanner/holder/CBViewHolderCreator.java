// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which is not served:
// the factory that makes one page holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<T> {
    T createHolder();
}
