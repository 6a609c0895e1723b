/*
 * Delegates every get straight to create, so this class keeps no instance itself.
 */
package unnamed

class FactoryInstanceFactory(beanDefinition: BeanDefinition) : InstanceFactory(beanDefinition) {
    override fun get(context: InstanceContext): Any {
        return create(context)
    }

}
