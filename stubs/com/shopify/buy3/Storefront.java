// Stand-in for Shopify buy3 (Storefront): the query builders the project calls, under the names its caller calls them (rest/services/shopify/ShopifyProductServiceImpl's selections are minified: f(), g(), ...; they select, the stand-in client reads only the root fields and mutations with their arguments) and the response types it reads.
package com.shopify.buy3;

import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Node;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Imitates the Storefront classes of the Shopify buy3 library, but where the library's builders
 * write GraphQL text, these write none. Storefront.query and Storefront.mutation run the caller's
 * definition at once, and each root field or mutation call records its name and arguments in a
 * list that GraphClient reads back to build its answer. Every nested selection method only runs
 * its lambda on a fresh, empty builder, so selections have no effect on what comes back. The
 * response classes, except Image, are plain fields with setters rather than the library's types
 * filled from response data, and lists start empty unless set.
 */
public final class Storefront {
    private Storefront() {}

    private static <Q> void select(Consumer<Q> definition, Q query) {
        definition.accept(query);
    }

    /**
     * Unlike the library, which gives back a builder holding the query text, this returns only the
     * recorded root fields, and the definition has already run by the time it returns.
     */
    public static QueryRootQuery query(Consumer<QueryRootQuery> definition) {
        QueryRootQuery query = new QueryRootQuery();
        definition.accept(query);
        return query;
    }

    public static MutationQuery mutation(Consumer<MutationQuery> definition) {
        MutationQuery query = new MutationQuery();
        definition.accept(query);
        return query;
    }

    // ---- query builders ----

    /** Records each requested root field with its arguments: the stand-in client answers these. */
    public static final class QueryRootQuery {
        /**
         * Each root call adds one array, with the name first and then its arguments in call order,
         * for example {"products", first, query} or {"node", id}; GraphClient reads them by those
         * positions, so changing the order here breaks it.
         */
        final List<Object[]> requested = new ArrayList<>();
        QueryRootQuery() {}
        /**
         * first is read from ProductsArguments before query, so the array is {"products", first,
         * query}; both stay null when the caller never sets them.
         */
        public QueryRootQuery products(Consumer<ProductsArguments> args, Consumer<ProductConnectionQuery> q) { ProductsArguments a = new ProductsArguments(); select(args, a); requested.add(new Object[] {"products", a.first, a.query}); select(q, new ProductConnectionQuery()); return this; }
        public QueryRootQuery node(ID id, Consumer<NodeQuery> q) { requested.add(new Object[] {"node", id}); select(q, new NodeQuery()); return this; }
        public QueryRootQuery nodes(List<ID> ids, Consumer<NodeQuery> q) { requested.add(new Object[] {"nodes", ids}); select(q, new NodeQuery()); return this; }
        public QueryRootQuery customer(String customerAccessToken, Consumer<CustomerQuery> q) { requested.add(new Object[] {"customer", customerAccessToken}); select(q, new CustomerQuery()); return this; }
    }

    /** Records each requested mutation with its arguments: the stand-in client answers these. */
    public static final class MutationQuery {
        /**
         * Kept as in QueryRootQuery: cartCreate records its name alone, cartLinesAdd records
         * {name, cartId, lines}, and the multipass mutation records {name, token}.
         */
        final List<Object[]> requested = new ArrayList<>();
        MutationQuery() {}
        public MutationQuery cartCreate(Consumer<CartCreatePayloadQuery> q) { requested.add(new Object[] {"cartCreate"}); select(q, new CartCreatePayloadQuery()); return this; }
        public MutationQuery cartLinesAdd(ID cartId, List<CartLineInput> lines, Consumer<CartLinesAddPayloadQuery> q) { requested.add(new Object[] {"cartLinesAdd", cartId, lines}); select(q, new CartLinesAddPayloadQuery()); return this; }
        public MutationQuery customerAccessTokenCreateWithMultipass(String multipassToken, Consumer<CustomerAccessTokenCreateWithMultipassPayloadQuery> q) { requested.add(new Object[] {"customerAccessTokenCreateWithMultipass", multipassToken}); select(q, new CustomerAccessTokenCreateWithMultipassPayloadQuery()); return this; }
    }

    public static final class ProductsArguments {
        Integer first;
        String query;
        public ProductsArguments first(Integer value) { first = value; return this; }
        public ProductsArguments query(String value) { query = value; return this; }
    }

    /** first(n) for every connection field the project asks for. */
    public static final class FirstArguments {
        /**
         * The count is dropped, whereas the library writes it into the query, so no images,
         * variants, selling plans, fulfillments or line items come back limited by it.
         */
        public FirstArguments first(Integer value) { return this; }
    }

    /**
     * All three arguments are dropped, so order paging asked for through these has no effect on
     * the result.
     */
    public static final class OrdersArguments {
        public OrdersArguments first(Integer value) { return this; }
        public OrdersArguments reverse(Boolean value) { return this; }
        public OrdersArguments after(String value) { return this; }
    }

    public static final class ImageUrlArguments {
        /**
         * The transform is dropped, so an image URL comes back as it was set, not resized.
         */
        public ImageUrlArguments transform(ImageTransformInput value) { return this; }
    }

    public static final class NodeQuery {
        public NodeQuery onProductVariant(Consumer<ProductVariantQuery> q) { select(q, new ProductVariantQuery()); return this; }
    }

    public static final class ProductConnectionQuery {
        public ProductConnectionQuery edges(Consumer<ProductEdgeQuery> q) { select(q, new ProductEdgeQuery()); return this; }
    }

    public static final class ProductEdgeQuery {
        public ProductEdgeQuery node(Consumer<ProductQuery> q) { select(q, new ProductQuery()); return this; }
    }

    public static final class ProductQuery {
        public ProductQuery i() { return this; }
        public ProductQuery j() { return this; }
        public ProductQuery l() { return this; }
        public ProductQuery o() { return this; }
        public ProductQuery p() { return this; }
        public ProductQuery q() { return this; }
        public ProductQuery r() { return this; }
        public ProductQuery t() { return this; }
        public ProductQuery metafields(List<HasMetafieldsIdentifier> identifiers, Consumer<MetafieldQuery> q) { select(q, new MetafieldQuery()); return this; }
        public ProductQuery images(Consumer<FirstArguments> args, Consumer<ImageConnectionQuery> q) { select(args, new FirstArguments()); select(q, new ImageConnectionQuery()); return this; }
        public ProductQuery variants(Consumer<FirstArguments> args, Consumer<ProductVariantConnectionQuery> q) { select(args, new FirstArguments()); select(q, new ProductVariantConnectionQuery()); return this; }
    }

    public static final class ProductVariantConnectionQuery {
        public ProductVariantConnectionQuery edges(Consumer<ProductVariantEdgeQuery> q) { select(q, new ProductVariantEdgeQuery()); return this; }
    }

    public static final class ProductVariantEdgeQuery {
        public ProductVariantEdgeQuery node(Consumer<ProductVariantQuery> q) { select(q, new ProductVariantQuery()); return this; }
    }

    public static final class ProductVariantQuery {
        public ProductVariantQuery sku() { return this; }
        public ProductVariantQuery g() { return this; }
        public ProductVariantQuery metafields(List<HasMetafieldsIdentifier> identifiers, Consumer<MetafieldQuery> q) { select(q, new MetafieldQuery()); return this; }
        public ProductVariantQuery h(Consumer<MoneyV2Query> q) { select(q, new MoneyV2Query()); return this; }
        public ProductVariantQuery k(Consumer<MoneyV2Query> q) { select(q, new MoneyV2Query()); return this; }
        public ProductVariantQuery image(Consumer<ImageQuery> q) { select(q, new ImageQuery()); return this; }
        public ProductVariantQuery product(Consumer<ProductQuery> q) { select(q, new ProductQuery()); return this; }
        public ProductVariantQuery selectedOptions(Consumer<SelectedOptionQuery> q) { select(q, new SelectedOptionQuery()); return this; }
        public ProductVariantQuery sellingPlanAllocations(Consumer<FirstArguments> args, Consumer<SellingPlanAllocationConnectionQuery> q) { select(args, new FirstArguments()); select(q, new SellingPlanAllocationConnectionQuery()); return this; }
    }

    public static final class MetafieldQuery {
        public MetafieldQuery f() { return this; }
        public MetafieldQuery g() { return this; }
    }

    public static final class MoneyV2Query {
        public MoneyV2Query amount() { return this; }
        public MoneyV2Query currencyCode() { return this; }
    }

    public static final class SelectedOptionQuery {
        public SelectedOptionQuery name() { return this; }
        public SelectedOptionQuery value() { return this; }
    }

    public static final class ImageQuery {
        public ImageQuery withAlias(String alias) { return this; }
        public ImageQuery h() { return this; }
        public ImageQuery url(Consumer<ImageUrlArguments> args) { select(args, new ImageUrlArguments()); return this; }
    }

    public static final class ImageConnectionQuery {
        public ImageConnectionQuery edges(Consumer<ImageEdgeQuery> q) { select(q, new ImageEdgeQuery()); return this; }
    }

    public static final class ImageEdgeQuery {
        public ImageEdgeQuery node(Consumer<ImageQuery> q) { select(q, new ImageQuery()); return this; }
    }

    public static final class SellingPlanAllocationConnectionQuery {
        public SellingPlanAllocationConnectionQuery edges(Consumer<SellingPlanAllocationEdgeQuery> q) { select(q, new SellingPlanAllocationEdgeQuery()); return this; }
    }

    public static final class SellingPlanAllocationEdgeQuery {
        public SellingPlanAllocationEdgeQuery node(Consumer<SellingPlanAllocationQuery> q) { select(q, new SellingPlanAllocationQuery()); return this; }
    }

    public static final class SellingPlanAllocationQuery {
        public SellingPlanAllocationQuery sellingPlan(Consumer<SellingPlanQuery> q) { select(q, new SellingPlanQuery()); return this; }
        public SellingPlanAllocationQuery priceAdjustments(Consumer<SellingPlanAllocationPriceAdjustmentQuery> q) { select(q, new SellingPlanAllocationPriceAdjustmentQuery()); return this; }
    }

    public static final class SellingPlanAllocationPriceAdjustmentQuery {
        public SellingPlanAllocationPriceAdjustmentQuery f(Consumer<MoneyV2Query> q) { select(q, new MoneyV2Query()); return this; }
    }

    public static final class SellingPlanQuery {
        public SellingPlanQuery f() { return this; }
        public SellingPlanQuery g() { return this; }
        public SellingPlanQuery h(Consumer<SellingPlanOptionQuery> q) { select(q, new SellingPlanOptionQuery()); return this; }
        public SellingPlanQuery i(Consumer<SellingPlanPriceAdjustmentQuery> q) { select(q, new SellingPlanPriceAdjustmentQuery()); return this; }
    }

    public static final class SellingPlanOptionQuery {
        public SellingPlanOptionQuery f() { return this; }
        public SellingPlanOptionQuery g() { return this; }
    }

    public static final class SellingPlanPriceAdjustmentQuery {
        public SellingPlanPriceAdjustmentQuery f(Consumer<SellingPlanPriceAdjustmentValueQuery> q) { select(q, new SellingPlanPriceAdjustmentValueQuery()); return this; }
    }

    public static final class SellingPlanPriceAdjustmentValueQuery {
        public SellingPlanPriceAdjustmentValueQuery f(Consumer<SellingPlanPercentagePriceAdjustmentQuery> q) { select(q, new SellingPlanPercentagePriceAdjustmentQuery()); return this; }
    }

    public static final class SellingPlanPercentagePriceAdjustmentQuery {
        public SellingPlanPercentagePriceAdjustmentQuery f() { return this; }
    }

    public static final class CustomerQuery {
        public CustomerQuery orders(Consumer<OrdersArguments> args, Consumer<OrderConnectionQuery> q) { select(args, new OrdersArguments()); select(q, new OrderConnectionQuery()); return this; }
    }

    public static final class OrderConnectionQuery {
        public OrderConnectionQuery edges(Consumer<OrderEdgeQuery> q) { select(q, new OrderEdgeQuery()); return this; }
        public OrderConnectionQuery pageInfo(Consumer<PageInfoQuery> q) { select(q, new PageInfoQuery()); return this; }
    }

    public static final class PageInfoQuery {
        public PageInfoQuery hasNextPage() { return this; }
        public PageInfoQuery endCursor() { return this; }
    }

    public static final class OrderEdgeQuery {
        public OrderEdgeQuery node(Consumer<OrderQuery> q) { select(q, new OrderQuery()); return this; }
    }

    public static final class OrderQuery {
        public OrderQuery h() { return this; }
        public OrderQuery i() { return this; }
        public OrderQuery j() { return this; }
        public OrderQuery k() { return this; }
        public OrderQuery m() { return this; }
        public OrderQuery n() { return this; }
        public OrderQuery p(Consumer<MoneyV2Query> q) { select(q, new MoneyV2Query()); return this; }
        public OrderQuery successfulFulfillments(Consumer<FirstArguments> args, Consumer<FulfillmentQuery> q) { select(args, new FirstArguments()); select(q, new FulfillmentQuery()); return this; }
        public OrderQuery lineItems(Consumer<FirstArguments> args, Consumer<OrderLineItemConnectionQuery> q) { select(args, new FirstArguments()); select(q, new OrderLineItemConnectionQuery()); return this; }
    }

    public static final class FulfillmentQuery {
        public FulfillmentQuery trackingCompany() { return this; }
        public FulfillmentQuery trackingInfo(Consumer<FulfillmentTrackingInfoQuery> q) { select(q, new FulfillmentTrackingInfoQuery()); return this; }
    }

    public static final class FulfillmentTrackingInfoQuery {
        public FulfillmentTrackingInfoQuery url() { return this; }
        public FulfillmentTrackingInfoQuery number() { return this; }
    }

    public static final class OrderLineItemConnectionQuery {
        public OrderLineItemConnectionQuery edges(Consumer<OrderLineItemEdgeQuery> q) { select(q, new OrderLineItemEdgeQuery()); return this; }
    }

    public static final class OrderLineItemEdgeQuery {
        public OrderLineItemEdgeQuery node(Consumer<OrderLineItemQuery> q) { select(q, new OrderLineItemQuery()); return this; }
    }

    public static final class OrderLineItemQuery {
        public OrderLineItemQuery i() { return this; }
        public OrderLineItemQuery j() { return this; }
        public OrderLineItemQuery customAttributes(Consumer<AttributeQuery> q) { select(q, new AttributeQuery()); return this; }
        public OrderLineItemQuery g(Consumer<MoneyV2Query> q) { select(q, new MoneyV2Query()); return this; }
        public OrderLineItemQuery h(Consumer<MoneyV2Query> q) { select(q, new MoneyV2Query()); return this; }
        public OrderLineItemQuery variant(Consumer<ProductVariantQuery> q) { select(q, new ProductVariantQuery()); return this; }
    }

    public static final class AttributeQuery {
        public AttributeQuery key() { return this; }
        public AttributeQuery value() { return this; }
    }

    public static final class CartCreatePayloadQuery {
        public CartCreatePayloadQuery cart(Consumer<CartQuery> q) { select(q, new CartQuery()); return this; }
        public CartCreatePayloadQuery userErrors(Consumer<CartUserErrorQuery> q) { select(q, new CartUserErrorQuery()); return this; }
    }

    public static final class CartLinesAddPayloadQuery {
        public CartLinesAddPayloadQuery cart(Consumer<CartQuery> q) { select(q, new CartQuery()); return this; }
        public CartLinesAddPayloadQuery userErrors(Consumer<CartUserErrorQuery> q) { select(q, new CartUserErrorQuery()); return this; }
    }

    public static final class CartQuery {
        public CartQuery checkoutUrl() { return this; }
    }

    public static final class CartUserErrorQuery {
        public CartUserErrorQuery f() { return this; }
        public CartUserErrorQuery g() { return this; }
    }

    public static final class CustomerAccessTokenCreateWithMultipassPayloadQuery {
        public CustomerAccessTokenCreateWithMultipassPayloadQuery customerAccessToken(Consumer<CustomerAccessTokenQuery> q) { select(q, new CustomerAccessTokenQuery()); return this; }
        public CustomerAccessTokenCreateWithMultipassPayloadQuery customerUserErrors(Consumer<CustomerUserErrorQuery> q) { select(q, new CustomerUserErrorQuery()); return this; }
    }

    public static final class CustomerAccessTokenQuery {
        public CustomerAccessTokenQuery accessToken() { return this; }
        public CustomerAccessTokenQuery expiresAt() { return this; }
    }

    public static final class CustomerUserErrorQuery {
        public CustomerUserErrorQuery code() { return this; }
        public CustomerUserErrorQuery field() { return this; }
        public CustomerUserErrorQuery message() { return this; }
    }

    // ---- inputs ----

    /** A line the stand-in client adds to a cart (read back by it through the package getters). */
    public static final class CartLineInput {
        final ID merchandiseId;
        /**
         * A line built without setQuantity counts as quantity 1 when GraphClient adds it to a
         * cart.
         */
        Integer quantity = 1;
        ID sellingPlanId;
        List<AttributeInput> attributes = new ArrayList<>();
        public CartLineInput(ID merchandiseId) { this.merchandiseId = merchandiseId; }
        public CartLineInput setQuantity(Integer quantity) { this.quantity = quantity; return this; }
        public CartLineInput setSellingPlanId(ID sellingPlanId) { this.sellingPlanId = sellingPlanId; return this; }
        public CartLineInput setAttributes(List<AttributeInput> attributes) { this.attributes = attributes; return this; }
    }

    public static final class AttributeInput {
        final String key, value;
        public AttributeInput(String key, String value) { this.key = key; this.value = value; }
    }

    public static final class ImageTransformInput {
        /**
         * maxWidth is ignored here, unlike the library's input, which carries it to the server.
         */
        public ImageTransformInput setMaxWidth(Integer maxWidth) { return this; }
    }

    public static final class HasMetafieldsIdentifier {
        /**
         * Neither key nor namespace is kept, so a metafields selection does not choose which
         * metafields a product or variant returns.
         */
        public HasMetafieldsIdentifier(String key) {}
        public HasMetafieldsIdentifier setNamespace(String namespace) { return this; }
    }

    // ---- responses (built by the stand-in client, or by a test through the setters) ----

    public interface HasMetafields {
        List<Metafield> getMetafields();
    }

    public static final class QueryRoot {
        private ProductConnection products;
        private Node node;
        private List<Node> nodes;
        private Customer customer;
        public ProductConnection getProducts() { return products; }
        public QueryRoot setProducts(ProductConnection v) { products = v; return this; }
        public Node getNode() { return node; }
        public QueryRoot setNode(Node v) { node = v; return this; }
        public List<Node> getNodes() { return nodes; }
        public QueryRoot setNodes(List<Node> v) { nodes = v; return this; }
        public Customer getCustomer() { return customer; }
        public QueryRoot setCustomer(Customer v) { customer = v; return this; }
    }

    public static final class Mutation {
        private CartCreatePayload cartCreate;
        private CartLinesAddPayload cartLinesAdd;
        private CustomerAccessTokenCreateWithMultipassPayload customerAccessTokenCreateWithMultipass;
        public CartCreatePayload getCartCreate() { return cartCreate; }
        public Mutation setCartCreate(CartCreatePayload v) { cartCreate = v; return this; }
        public CartLinesAddPayload getCartLinesAdd() { return cartLinesAdd; }
        public Mutation setCartLinesAdd(CartLinesAddPayload v) { cartLinesAdd = v; return this; }
        public CustomerAccessTokenCreateWithMultipassPayload getCustomerAccessTokenCreateWithMultipass() { return customerAccessTokenCreateWithMultipass; }
        public Mutation setCustomerAccessTokenCreateWithMultipass(CustomerAccessTokenCreateWithMultipassPayload v) { customerAccessTokenCreateWithMultipass = v; return this; }
    }

    public static final class ProductConnection {
        private List<ProductEdge> edges = new ArrayList<>();
        public List<ProductEdge> getEdges() { return edges; }
        public ProductConnection setEdges(List<ProductEdge> v) { edges = v; return this; }
    }

    public static final class ProductEdge {
        private Product node;
        public Product getNode() { return node; }
        public ProductEdge setNode(Product v) { node = v; return this; }
    }

    public static final class Product implements Node, HasMetafields {
        private final ID id;
        private String title, description, vendor, productType;
        private List<String> tags = new ArrayList<>();
        private Boolean availableForSale;
        private Integer totalInventory;
        private List<Metafield> metafields = new ArrayList<>();
        private ImageConnection images = new ImageConnection();
        private ProductVariantConnection variants = new ProductVariantConnection();
        public Product(ID id) { this.id = id; }
        @Override public ID getId() { return id; }
        @Override public String getGraphQlTypeName() { return "Product"; }
        public String getTitle() { return title; }
        public Product setTitle(String v) { title = v; return this; }
        public String getDescription() { return description; }
        public Product setDescription(String v) { description = v; return this; }
        public String getVendor() { return vendor; }
        public Product setVendor(String v) { vendor = v; return this; }
        public String getProductType() { return productType; }
        public Product setProductType(String v) { productType = v; return this; }
        public List<String> getTags() { return tags; }
        public Product setTags(List<String> v) { tags = v; return this; }
        public Boolean getAvailableForSale() { return availableForSale; }
        public Product setAvailableForSale(Boolean v) { availableForSale = v; return this; }
        public Integer getTotalInventory() { return totalInventory; }
        public Product setTotalInventory(Integer v) { totalInventory = v; return this; }
        @Override public List<Metafield> getMetafields() { return metafields; }
        public Product setMetafields(List<Metafield> v) { metafields = v; return this; }
        public ImageConnection getImages() { return images; }
        public Product setImages(ImageConnection v) { images = v; return this; }
        public ProductVariantConnection getVariants() { return variants; }
        public Product setVariants(ProductVariantConnection v) { variants = v; return this; }
    }

    public static final class ProductVariantConnection {
        private List<ProductVariantEdge> edges = new ArrayList<>();
        public List<ProductVariantEdge> getEdges() { return edges; }
        public ProductVariantConnection setEdges(List<ProductVariantEdge> v) { edges = v; return this; }
    }

    public static final class ProductVariantEdge {
        private ProductVariant node;
        public ProductVariant getNode() { return node; }
        public ProductVariantEdge setNode(ProductVariant v) { node = v; return this; }
    }

    public static final class ProductVariant implements Node, HasMetafields {
        private final ID id;
        private String sku;
        private Boolean availableForSale;
        private MoneyV2 price;
        private Image image = new Image();
        private Product product;
        private List<SelectedOption> selectedOptions = new ArrayList<>();
        private List<Metafield> metafields = new ArrayList<>();
        private SellingPlanAllocationConnection sellingPlanAllocations = new SellingPlanAllocationConnection();
        public ProductVariant(ID id) { this.id = id; }
        @Override public ID getId() { return id; }
        @Override public String getGraphQlTypeName() { return "ProductVariant"; }
        public String getSku() { return sku; }
        public ProductVariant setSku(String v) { sku = v; return this; }
        public Boolean getAvailableForSale() { return availableForSale; }
        public ProductVariant setAvailableForSale(Boolean v) { availableForSale = v; return this; }
        public MoneyV2 getPrice() { return price; }
        public ProductVariant setPrice(MoneyV2 v) { price = v; return this; }
        public Image getImage() { return image; }
        public ProductVariant setImage(Image v) { image = v; return this; }
        public Product getProduct() { return product; }
        public ProductVariant setProduct(Product v) { product = v; return this; }
        public List<SelectedOption> getSelectedOptions() { return selectedOptions; }
        public ProductVariant setSelectedOptions(List<SelectedOption> v) { selectedOptions = v; return this; }
        @Override public List<Metafield> getMetafields() { return metafields; }
        public ProductVariant setMetafields(List<Metafield> v) { metafields = v; return this; }
        public SellingPlanAllocationConnection getSellingPlanAllocations() { return sellingPlanAllocations; }
        public ProductVariant setSellingPlanAllocations(SellingPlanAllocationConnection v) { sellingPlanAllocations = v; return this; }
    }

    public static final class Metafield {
        private final String key, value;
        public Metafield(String key, String value) { this.key = key; this.value = value; }
        public String getKey() { return key; }
        public String getValue() { return value; }
    }

    public static final class MoneyV2 {
        private final String amount, currencyCode;
        public MoneyV2(String amount, String currencyCode) { this.amount = amount; this.currencyCode = currencyCode; }
        public String getAmount() { return amount; }
        public String getCurrencyCode() { return currencyCode; }
    }

    public static final class SelectedOption {
        private final String name, value;
        public SelectedOption(String name, String value) { this.name = name; this.value = value; }
        public String getName() { return name; }
        public String getValue() { return value; }
    }

    /** Fields keep their alias (withAlias), read back through get("url__alias"). */
    public static final class Image extends AbstractResponse<Image> {
        public String getUrl() { return (String) get("url"); }
        public Image setUrl(String v) { optimisticData.put(getKey("url"), v); return this; }
        @Override public boolean unwrapsToObject(String key) { return false; }
    }

    public static final class ImageConnection {
        private List<ImageEdge> edges = new ArrayList<>();
        public List<ImageEdge> getEdges() { return edges; }
        public ImageConnection setEdges(List<ImageEdge> v) { edges = v; return this; }
    }

    public static final class ImageEdge {
        private Image node;
        public Image getNode() { return node; }
        public ImageEdge setNode(Image v) { node = v; return this; }
    }

    public static final class SellingPlanAllocationConnection {
        private List<SellingPlanAllocationEdge> edges = new ArrayList<>();
        public List<SellingPlanAllocationEdge> getEdges() { return edges; }
        public SellingPlanAllocationConnection setEdges(List<SellingPlanAllocationEdge> v) { edges = v; return this; }
    }

    public static final class SellingPlanAllocationEdge {
        private SellingPlanAllocation node;
        public SellingPlanAllocation getNode() { return node; }
        public SellingPlanAllocationEdge setNode(SellingPlanAllocation v) { node = v; return this; }
    }

    public static final class SellingPlanAllocation {
        private SellingPlan sellingPlan;
        public SellingPlan getSellingPlan() { return sellingPlan; }
        public SellingPlanAllocation setSellingPlan(SellingPlan v) { sellingPlan = v; return this; }
    }

    public static final class SellingPlan {
        private final ID id;
        private String name;
        private List<SellingPlanPriceAdjustment> priceAdjustments = new ArrayList<>();
        public SellingPlan(ID id) { this.id = id; }
        public ID getId() { return id; }
        public String getName() { return name; }
        public SellingPlan setName(String v) { name = v; return this; }
        public List<SellingPlanPriceAdjustment> getPriceAdjustments() { return priceAdjustments; }
        public SellingPlan setPriceAdjustments(List<SellingPlanPriceAdjustment> v) { priceAdjustments = v; return this; }
    }

    public static final class SellingPlanPriceAdjustment {
        private final SellingPlanPriceAdjustmentValue adjustmentValue;
        public SellingPlanPriceAdjustment(SellingPlanPriceAdjustmentValue adjustmentValue) { this.adjustmentValue = adjustmentValue; }
        public SellingPlanPriceAdjustmentValue getAdjustmentValue() { return adjustmentValue; }
    }

    public interface SellingPlanPriceAdjustmentValue {}

    public static final class SellingPlanPercentagePriceAdjustment implements SellingPlanPriceAdjustmentValue {
        private final Integer adjustmentPercentage;
        public SellingPlanPercentagePriceAdjustment(Integer adjustmentPercentage) { this.adjustmentPercentage = adjustmentPercentage; }
        public Integer getAdjustmentPercentage() { return adjustmentPercentage; }
    }

    public static final class Customer {
        private OrderConnection orders = new OrderConnection();
        public OrderConnection getOrders() { return orders; }
        public Customer setOrders(OrderConnection v) { orders = v; return this; }
    }

    public static final class OrderConnection {
        private List<OrderEdge> edges = new ArrayList<>();
        private PageInfo pageInfo = new PageInfo();
        public List<OrderEdge> getEdges() { return edges; }
        public OrderConnection setEdges(List<OrderEdge> v) { edges = v; return this; }
        public PageInfo getPageInfo() { return pageInfo; }
        public OrderConnection setPageInfo(PageInfo v) { pageInfo = v; return this; }
    }

    public static final class OrderEdge {
        private Order node;
        public Order getNode() { return node; }
        public OrderEdge setNode(Order v) { node = v; return this; }
    }

    public static final class PageInfo {
        /**
         * Unless a test sets it, hasNextPage is false, so a caller paging through a customer's
         * orders stops after the first page.
         */
        private Boolean hasNextPage = false;
        private String endCursor;
        public Boolean getHasNextPage() { return hasNextPage; }
        public PageInfo setHasNextPage(Boolean v) { hasNextPage = v; return this; }
        public String getEndCursor() { return endCursor; }
        public PageInfo setEndCursor(String v) { endCursor = v; return this; }
    }

    public static final class Order {
        private Integer orderNumber;
        private OffsetDateTime processedAt, canceledAt;
        private String customerUrl, financialStatus, fulfillmentStatus;
        private MoneyV2 totalPrice;
        private OrderLineItemConnection lineItems = new OrderLineItemConnection();
        private List<Fulfillment> successfulFulfillments = new ArrayList<>();
        public Integer getOrderNumber() { return orderNumber; }
        public Order setOrderNumber(Integer v) { orderNumber = v; return this; }
        public OffsetDateTime getProcessedAt() { return processedAt; }
        public Order setProcessedAt(OffsetDateTime v) { processedAt = v; return this; }
        public OffsetDateTime getCanceledAt() { return canceledAt; }
        public Order setCanceledAt(OffsetDateTime v) { canceledAt = v; return this; }
        public String getCustomerUrl() { return customerUrl; }
        public Order setCustomerUrl(String v) { customerUrl = v; return this; }
        public String getFinancialStatus() { return financialStatus; }
        public Order setFinancialStatus(String v) { financialStatus = v; return this; }
        public String getFulfillmentStatus() { return fulfillmentStatus; }
        public Order setFulfillmentStatus(String v) { fulfillmentStatus = v; return this; }
        public MoneyV2 getTotalPrice() { return totalPrice; }
        public Order setTotalPrice(MoneyV2 v) { totalPrice = v; return this; }
        public OrderLineItemConnection getLineItems() { return lineItems; }
        public Order setLineItems(OrderLineItemConnection v) { lineItems = v; return this; }
        public List<Fulfillment> getSuccessfulFulfillments() { return successfulFulfillments; }
        public Order setSuccessfulFulfillments(List<Fulfillment> v) { successfulFulfillments = v; return this; }
    }

    public static final class Fulfillment {
        private List<FulfillmentTrackingInfo> trackingInfo = new ArrayList<>();
        public List<FulfillmentTrackingInfo> getTrackingInfo() { return trackingInfo; }
        public Fulfillment setTrackingInfo(List<FulfillmentTrackingInfo> v) { trackingInfo = v; return this; }
    }

    public static final class FulfillmentTrackingInfo {
        private final String url;
        public FulfillmentTrackingInfo(String url) { this.url = url; }
        public String getUrl() { return url; }
    }

    public static final class OrderLineItemConnection {
        private List<OrderLineItemEdge> edges = new ArrayList<>();
        public List<OrderLineItemEdge> getEdges() { return edges; }
        public OrderLineItemConnection setEdges(List<OrderLineItemEdge> v) { edges = v; return this; }
    }

    public static final class OrderLineItemEdge {
        private OrderLineItem node;
        public OrderLineItem getNode() { return node; }
        public OrderLineItemEdge setNode(OrderLineItem v) { node = v; return this; }
    }

    public static final class OrderLineItem {
        private String title;
        private Integer quantity;
        private MoneyV2 originalTotalPrice, discountedTotalPrice;
        private List<Attribute> customAttributes = new ArrayList<>();
        private ProductVariant variant;
        public String getTitle() { return title; }
        public OrderLineItem setTitle(String v) { title = v; return this; }
        public Integer getQuantity() { return quantity; }
        public OrderLineItem setQuantity(Integer v) { quantity = v; return this; }
        public MoneyV2 getOriginalTotalPrice() { return originalTotalPrice; }
        public OrderLineItem setOriginalTotalPrice(MoneyV2 v) { originalTotalPrice = v; return this; }
        public MoneyV2 getDiscountedTotalPrice() { return discountedTotalPrice; }
        public OrderLineItem setDiscountedTotalPrice(MoneyV2 v) { discountedTotalPrice = v; return this; }
        public List<Attribute> getCustomAttributes() { return customAttributes; }
        public OrderLineItem setCustomAttributes(List<Attribute> v) { customAttributes = v; return this; }
        public ProductVariant getVariant() { return variant; }
        public OrderLineItem setVariant(ProductVariant v) { variant = v; return this; }
    }

    public static final class Attribute {
        private final String key, value;
        public Attribute(String key, String value) { this.key = key; this.value = value; }
        public String getKey() { return key; }
        public String getValue() { return value; }
    }

    public static final class CartCreatePayload {
        private final Cart cart;
        public CartCreatePayload(Cart cart) { this.cart = cart; }
        public Cart getCart() { return cart; }
    }

    /**
     * Holds only an id and a checkout URL; lines added through GraphClient are kept in its own
     * cart store, and this object has no getter for them.
     */
    public static final class Cart {
        private final ID id;
        private final String checkoutUrl;
        public Cart(ID id, String checkoutUrl) { this.id = id; this.checkoutUrl = checkoutUrl; }
        public ID getId() { return id; }
        public String getCheckoutUrl() { return checkoutUrl; }
    }

    public static final class CartLinesAddPayload {
        private final Cart cart;
        private final List<CartUserError> userErrors;
        public CartLinesAddPayload(Cart cart, List<CartUserError> userErrors) { this.cart = cart; this.userErrors = userErrors; }
        public Cart getCart() { return cart; }
        public List<CartUserError> getUserErrors() { return userErrors; }
    }

    /**
     * Only a message is held, so a caller can read no field or code from a cart error here, though
     * the library's cart error carries them.
     */
    public static final class CartUserError {
        private final String message;
        public CartUserError(String message) { this.message = message; }
        public String getMessage() { return message; }
    }

    public static final class CustomerAccessTokenCreateWithMultipassPayload {
        private final CustomerAccessToken customerAccessToken;
        private final List<CustomerUserError> customerUserErrors;
        public CustomerAccessTokenCreateWithMultipassPayload(CustomerAccessToken customerAccessToken, List<CustomerUserError> customerUserErrors) { this.customerAccessToken = customerAccessToken; this.customerUserErrors = customerUserErrors; }
        public CustomerAccessToken getCustomerAccessToken() { return customerAccessToken; }
        public List<CustomerUserError> getCustomerUserErrors() { return customerUserErrors; }
    }

    /**
     * Only the token string is held; expiresAt can be selected on the query builder but no getter
     * gives it back here.
     */
    public static final class CustomerAccessToken {
        private final String accessToken;
        public CustomerAccessToken(String accessToken) { this.accessToken = accessToken; }
        public String getAccessToken() { return accessToken; }
    }

    public static final class CustomerUserError {
        private final String message;
        public CustomerUserError(String message) { this.message = message; }
        public String getMessage() { return message; }
    }
}
