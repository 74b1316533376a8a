package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Transformer;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.AEFSmallIconAction;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Autocomplete handler for types, either all types or those in the tree below given root types.
 */
public class TypeHandler extends AutoCompleteHandler {
  
  /*
   * The request argument key that specifies whether the search should include all (including
   * abstract types) or only non-abstract types in the result. Default is that only non-abstract
   * types is returned.
   */
  public static final String RETURN_ABSTRACT_TYPES_ARG = "returnAbstractTypes";

  public static final String ROOT_TYPES_ARG = "rootTypes";
  
  
  /**
   * Tree nodes may hold no type, in which case null is produced and skipped in process.
   */
  private final Transformer<TreeNode,String> typeTransformer = new Transformer<TreeNode, String>() {
    @Override
    public String transform(TreeNode tn) {
      TypeInfo ti = (TypeInfo) tn.get();
      return ti!=null ? ti.getName() : null;
    }
  };
  
  
  @Override
  public Result process(AutoCompleteContext ctx) throws TVCException {
    Result result = new Result(ctx);
    Locale locale = ctx.isLocalize() ? TxManager.getCurrentLocale() : null;
    boolean returnAbstractTypes = StringUtils.isTrue(ctx.getArg(RETURN_ABSTRACT_TYPES_ARG));
    List<String> types;
    // Only the presence of the key matters, so an empty root types argument still takes the tree
    // path.
    if(!ctx.getArgs().containsKey(ROOT_TYPES_ARG))
      // no root types, use all types
      types = TypeInfo.getTypeNames();
    else {
      List<String> allTypes = new ArrayList<>(Naming.getInstance().getRealNames(ctx.getArgList(ROOT_TYPES_ARG)));
      // map each node of the type tree below the root types to its type name
      Iterator<String> typeItr = IteratorUtils.transformedIterator(TypeInfo.getTypeTree(allTypes).iterator(), typeTransformer);
      types = IteratorUtils.toList(typeItr);
    }
    for (String type : types) {
      if(type==null)
        continue; // tree nodes without a type give no name
      // Abstract types are left out unless the request asks for them.
      if(returnAbstractTypes || !TypeInfo.getInstance(type).isAbstract()) {
        Result.OptionBuilder builder = new Result.OptionBuilder()
          .value(type)
          .label(localizeType(type, locale))
          .data("iconSrc", AEFSmallIconAction.getAEFSmallIconURL(null, type));
        // A true return from build stops the loop, so no further options are added.
        if(builder.build(result))
          break;
      }
    }
    return result;
  }
  
  /**
   * Without a locale, or with a blank localized name, the plain type name is used.
   */
  private static String localizeType(String name, Locale locale) {
    if(locale==null)
      return name;
    String ret = AEFUtils.getLocalizedTypeName(name, locale);
    return StringUtils.isBlank(ret) ? name : ret;
  }

}
