/*
 * Groups the generators that apply to one type and offers static lookups through two shared
 * loaders, one per generator kind. The public entry points resolve a type name through Naming and
 * TypeInfo, ask the chosen loader for that type's sorted generators, and wrap them together with
 * the type name. Instances only read that array. allocate picks a generator by name or by free
 * capacity and hands out one name from it.
 */
package com.lantato.tvc.core.db.numgen;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.numgen.aef.AEFNumberGenerator;
import com.lantato.tvc.core.db.numgen.aef.AEFNumberGeneratorFinder;
import com.lantato.tvc.core.db.numgen.tvc.TVCNumberGenerator;
import com.lantato.tvc.core.db.numgen.tvc.TVCNumberGeneratorFinder;
import com.lantato.tvc.log4j.Logger;

public class NumberGenerators {
  private static final Logger logger = Logger.getLogger(NumberGenerators.class);
  
  /**
   * These loaders are process-wide, so each kind's caches and loaded generators are shared by
   * every caller.
   */
  private static final NumberGeneratorLoader<AEFNumberGenerator> AEF =
    new NumberGeneratorLoader<AEFNumberGenerator>(new AEFNumberGeneratorFinder());
  private static final NumberGeneratorLoader<TVCNumberGenerator> TVC =
    new NumberGeneratorLoader<TVCNumberGenerator>(new TVCNumberGeneratorFinder());
  
  private final NumberGenerator[] variants;
  private final String forType;
  
  private NumberGenerators(NumberGenerator[] variants, String forType) {
    this.variants = variants;
    this.forType = forType;
  }
  
  public int getCount() {
    // A null array counts as zero generators.
    return variants != null ? variants.length : 0;
  }
  
  public String[] getNames() {
    String[] s = new String[getCount()];
    for (int i=0;i<s.length;i++) {
      s[i] = variants[i].getName();
    }
    return s;
  }

  public NumberGenerator[] getNumberGenerators() {
    return variants;
  }
  
  /**
   * The match is exact and case-sensitive, and the result is null when no generator has that name.
   */
  public NumberGenerator getByName(String genName) {
    for (NumberGenerator variant : variants) {
      if (variant.getName().equals(genName)) {
        return variant;
      }
    }
    return null;
  }
  
  /**
   * The first pass returns the first generator, in name order, with at least allocCount free.
   * Otherwise the second pass returns the one with the most free, keeping the earlier one on ties.
   * For example, free counts 0, 5 and 3 with allocCount 10 give the generator with 5. No
   * generators at all give null.
   */
  public NumberGenerator findMostSuitable(int allocCount) {
    for (NumberGenerator variant : variants) {
      if (variant.getFreeCount() >= allocCount) {
        return variant;
      }
    }
    NumberGenerator mostSuitable = null;
    for (NumberGenerator variant : variants) {
      long free = variant.getFreeCount();
      if (mostSuitable == null || free > mostSuitable.getFreeCount()) {
        mostSuitable = variant;
      }
    }
    return mostSuitable;
  }
  
  public String getForType() {
    return forType;
  }
  
  public static NumberGenerators get(String forType) throws TVCException {
    return get(TVC, forType);
  }
  
  public static NumberGenerators get(TypeInfo forType) throws TVCException {
    return get(TVC, forType);
  }
  
  /**
   * Falls back to TVC only when the AEF lookup returns null, which happens when the type is not
   * found. A known type with no AEF generators gives an empty result and no fallback.
   */
  public static NumberGenerators getNumberGenerators(String forType) throws TVCException {
    NumberGenerators ng = get(AEF, forType);
    if (ng == null) {
      ng = get(TVC, forType);
    }
    return ng;
  }
  
  public static NumberGenerators getTVCNumberGenerators(String forType) throws TVCException {
    return get(TVC, forType);
  }
  
  public static NumberGenerators getTVCNumberGenerators(TypeInfo forType) throws TVCException {
    return get(TVC, forType);
  }

  public static NumberGenerators getAEFNumberGenerators(String forType) throws TVCException  {
    return get(AEF, forType);
  }
  
  public static NumberGenerators getAEFNumberGenerators(TypeInfo forType) throws TVCException  {
    return get(AEF, forType);
  }
  
  private static <S extends NumberGenerator> NumberGenerators get(NumberGeneratorLoader<S> loader, String forType) throws TVCException {
    String realTypeName = Naming.getInstance().getRealName(forType, forType);
    TypeInfo typeInfo = TypeInfo.getInstance(realTypeName);
    // A type that TypeInfo cannot resolve is logged and reported as null rather than thrown.
    if (typeInfo == null) {
      logger.warn(
          String.format("Type '%s' does not exist, cannot obtain a number/object generator", realTypeName));
      return null;
    }
    return get(loader, typeInfo);
  }
  
  private static <S extends NumberGenerator> NumberGenerators get(NumberGeneratorLoader<S> loader, TypeInfo forType) throws TVCException {
    // Never returns null: a type without matching generators still yields an instance, holding
    // whatever array the loader returns.
    return new NumberGenerators(loader.get(forType), forType.getName());
  }
  
  public static TVCNumberGenerator getTVCNumberGeneratorByObjectId(String objectId) throws TVCException {
    return getByObjectId(TVC, objectId);
  }
  
  public static AEFNumberGenerator getAEFNumberGeneratorByObjectId(String objectId) throws TVCException {
    return getByObjectId(AEF, objectId);
  }

  private static <S extends NumberGenerator> S getByObjectId(NumberGeneratorLoader<S> loader, String objectId) throws TVCException {
    return loader.getByObjectId(objectId);
  }
  
  public static String allocate(boolean tvc, String forType) throws TVCException {
    return allocate(tvc, null, forType);
  }

  public static String allocate(boolean tvc, String numberGeneratorName, String forType) throws TVCException {
    NumberGenerators generators = null;
    if (tvc) {
      generators = getTVCNumberGenerators(forType);
    } else {
      generators = getAEFNumberGenerators(forType);
    }
    if (generators == null) {
      return null;
    }
    NumberGenerator generator = null;
    // Without a name, the choice asks for just one free slot. It can therefore still return a
    // generator with none left, which the exhausted check below catches.
    if (numberGeneratorName == null) {
      generator = generators.findMostSuitable(1);
    } else {
      generator = generators.getByName(numberGeneratorName);
    }
    if (generator == null) {
      logger.warn("Culd not find the specified generator!");
      return null;
    }
    if (generator.isExhausted()) {
      logger.warn("The specified generator is exhausted! [name=" + generator.getName() + ", currentName=" + generator.getCurrentName());
      return null;
    }
    return generator.allocate();
  }
}
